/*
 * Plain holder for one entry of the video list: subject, id, length, video address and image
 * address, plus the buer flag that marks whether the video file is already on the device.
 * Wonderful_listen sets buer from a local file check, and changes it again when the detail screen
 * or the download list returns.
 */
package com.soltaza.haitiankaoyantoolbox.wonderfulMedia;

public class VideoBean
{
	private String Subject;
	private String VideoID;//ID
	private String VideoLength;
	private String VideoUrl;//路径
	private String VideoImageUrl;
	/**
	 * Not read from the server data; it is computed on the device and reset to false for every
	 * entry after a delete-all in the download list.
	 */
	private boolean buer;//是否已经下载

	public boolean isBuer()
	{
		return buer;
	}

	public void setBuer(boolean buer)
	{
		this.buer = buer;
	}

	public String getVideoImageUrl()
	{
		return VideoImageUrl;
	}

	public void setVideoImageUrl(String videoImageUrl)
	{
		VideoImageUrl = videoImageUrl;
	}

	public String getSubject()
	{
		return Subject;
	}

	public void setSubject(String subject)
	{
		Subject = subject;
	}

	public String getVideoID()
	{
		return VideoID;
	}

	public void setVideoID(String videoID)
	{
		VideoID = videoID;
	}

	public String getVideoLength()
	{
		return VideoLength;
	}

	public void setVideoLength(String videoLength)
	{
		VideoLength = videoLength;
	}

	public String getVideoUrl()
	{
		return VideoUrl;
	}

	public void setVideoUrl(String videoUrl)
	{
		VideoUrl = videoUrl;
	}
}
