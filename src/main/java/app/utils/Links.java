package app.utils;

/**
 * Web pages the program opens in the desktop's browser.
 */
public enum Links {
	ANALYTICS_GIVE_US_FEEDBACK("https://www.mongodb.com/community/forums/"),
	HELP("https://www.mongodb.com/docs/manual/");

	private final String url;

	Links(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
