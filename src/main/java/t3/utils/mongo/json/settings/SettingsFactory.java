package t3.utils.mongo.json.settings;

public final class SettingsFactory {

    private SettingsFactory() {
    }

    /**
     * One field per line, indented by four spaces a level.
     */
    public static SerializerSettings createPrettySettings() {
        return new SerializerSettings("\n", "    ");
    }

    /**
     * Everything on one line.
     */
    public static SerializerSettings createCompactSettings() {
        return new SerializerSettings("", "");
    }
}
