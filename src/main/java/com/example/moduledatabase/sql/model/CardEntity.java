/*
 * Plain public-field holder for one card: identifier, type, title, time, source, description, link
 * and background.
 */
package com.example.moduledatabase.sql.model;

import annotation.EntityAnnotation;

@EntityAnnotation
public class CardEntity {
	public String docid;
	public int type;
	public String title;
	public String time;
	public String source;
	public String description;
	public String url;
	public String bg;
}
