package com.dordemex.application.data;

/**
 * A banner, notice or activity: its title, the page it opens (content) and its picture path.
 */
public class BannerData
{
	String title;
	String content;
	String pic;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getPic()
	{
		return pic;
	}

	public void setPic(String pic)
	{
		this.pic = pic;
	}
}
