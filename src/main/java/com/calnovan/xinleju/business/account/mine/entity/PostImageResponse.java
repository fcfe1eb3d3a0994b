/*
 * Holds the result of an image upload: a size, a file URL, a file name and a fid.
 */
package com.calnovan.xinleju.business.account.mine.entity;

/**
 * {"fileName":"IMG_20160527_174548.jpg","fileUrl":"1c5ad322-28b7-4950-8d2f-0bc35e6a6852","size":3747399}
 *
 */
public class PostImageResponse{
	
	public long size;
	
	public String fileUrl;
	
	public String fileName;

	public String fid;
}
