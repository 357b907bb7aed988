/*
 * Plain holder for one cached JSON record: its cache key, the JSON text and a java.sql.Date update
 * stamp, exposed through getters and setters without validation.
 */
package com.privetia.meetme.network.dao;

import java.sql.Date;

public class CacheJsonBean {
	private String cacheId;
	private String jsonContent;
	private Date updateDate;
	
	public String getCacheId() {
		return cacheId;
	}
	public void setCacheId(String cacheId) {
		this.cacheId = cacheId;
	}
	public String getJsonContent() {
		return jsonContent;
	}
	public void setJsonContent(String jsonContent) {
		this.jsonContent = jsonContent;
	}
	public Date getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
	
	
}
