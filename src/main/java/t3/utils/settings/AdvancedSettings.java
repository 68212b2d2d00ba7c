package t3.utils.settings;

/**
 * Advanced options of a SQL connection profile, stored with it by XStream. No option is used yet.
 */
public class AdvancedSettings {
}
