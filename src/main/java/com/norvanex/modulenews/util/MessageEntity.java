/*
 * Plain response holder for a single reply: a code string, a msg string and one CardEntity as its
 * data.
 */
package com.norvanex.modulenews.util;

import com.example.moduledatabase.sql.model.CardEntity;

import annotation.EntityAnnotation;

@EntityAnnotation
public class MessageEntity {
    public String code;
    public String msg;
    public CardEntity data;
}
