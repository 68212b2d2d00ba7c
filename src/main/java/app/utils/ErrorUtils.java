package app.utils;

public final class ErrorUtils {

	private ErrorUtils() {
	}

	/**
	 * The message of the error, else that of the first cause that has one, else the simple name
	 * of the error's class.
	 */
	public static String getMessage(Throwable error) {
		Throwable t = error;
		while (FormatUtils.isBlank(t.getMessage()) && t.getCause() != null && t.getCause() != t)
			t = t.getCause();
		return FormatUtils.isBlank(t.getMessage()) ? error.getClass().getSimpleName() : t.getMessage();
	}

	public static String getMessage(String prefix, Throwable error) {
		return FormatUtils.asString(prefix) + getMessage(error);
	}
}
