/*
 * Plain holder for a video's detail fields: title, teacher, length, two video addresses, image
 * address and body text. Each field has a getter and a setter that store and return the value with
 * no checks or conversion.
 */
package com.soltaza.haitiankaoyantoolbox.wonderfulMedia;

public class VideoBean2
{
	private String VideoName;// 题目名字
	private String VideoTeacher;// 教师名字
	private String VideoLength;// 视频长度
	/**
	 * Mind the naming: VideoUrl1 holds the first video's path and VideoUrl the second, as the
	 * field comments state.
	 */
	private String VideoUrl1;// 视频一路径
	private String VideoUrl;// 视频二路径
	private String VideoImageUrl;// 图片路径
	private String VideoContent;// 下面的内容

	public String getVideoName()
	{
		return VideoName;
	}

	public void setVideoName(String videoName)
	{
		VideoName = videoName;
	}

	public String getVideoTeacher()
	{
		return VideoTeacher;
	}

	public void setVideoTeacher(String videoTeacher)
	{
		VideoTeacher = videoTeacher;
	}

	public String getVideoLength()
	{
		return VideoLength;
	}

	public void setVideoLength(String videoLength)
	{
		VideoLength = videoLength;
	}

	public String getVideoUrl1()
	{
		return VideoUrl1;
	}

	public void setVideoUrl1(String videoUrl1)
	{
		VideoUrl1 = videoUrl1;
	}

	public String getVideoUrl()
	{
		return VideoUrl;
	}

	public void setVideoUrl(String videoUrl)
	{
		VideoUrl = videoUrl;
	}

	public String getVideoImageUrl()
	{
		return VideoImageUrl;
	}

	public void setVideoImageUrl(String videoImageUrl)
	{
		VideoImageUrl = videoImageUrl;
	}

	public String getVideoContent()
	{
		return VideoContent;
	}

	public void setVideoContent(String videoContent)
	{
		VideoContent = videoContent;
	}

}
