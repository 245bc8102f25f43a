// Stand-in for the maker's com.elnolin.eatery.system.bo.Attachment (outside this project):
// a stored file at http://{server}/upload_files/{path}.
package com.elnolin.eatery.system.bo;

public class Attachment {
	private String server;
	private String path;

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
