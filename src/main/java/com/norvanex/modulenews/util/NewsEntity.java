/*
 * Plain response holder for a list reply: a code string, a msg string and an ArrayList of
 * CardEntity results.
 */
package com.norvanex.modulenews.util;

import com.example.moduledatabase.sql.model.CardEntity;

import annotation.EntityAnnotation;

import java.util.ArrayList;

@EntityAnnotation
public class NewsEntity {
    public ArrayList<CardEntity> results;
    public String code;
    public String msg;
}
