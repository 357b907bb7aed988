/*
 * Plain holder grouping image items under a named bucket with a count.
 */
package com.privetia.meetme.discussion.picture;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
