/*
 * Plain holder for one evaluation row. Each field is read and written through its own get/set pair
 * with no checks, so null text and any rating value pass through unchanged.
 */
package com.dordemex.application.data;

/**
 * One evaluation row: rating, author, message, date and the shop's reply.
 */
public class Evaluate
{
	int rating;
	String author;
	String message;
	String date;
	String reply;

	public int getRating()
	{
		return rating;
	}

	public void setRating(int rating)
	{
		this.rating = rating;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public String getReply()
	{
		return reply;
	}

	public void setReply(String reply)
	{
		this.reply = reply;
	}
}
