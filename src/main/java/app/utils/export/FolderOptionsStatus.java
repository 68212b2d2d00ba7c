package app.utils.export;

/**
 * Whether the folder options can be used, with the reason when not.
 */
public enum FolderOptionsStatus {
    COMPLETE(""),
    NOTHING_TO_OVERWRITE("Existing files must be overwritten: choose \"Overwrite existing files\"");

    private final String message;

    FolderOptionsStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
