package t3.utils.export.formatoptions;

/**
 * The fields of {@link CsvOptions} that XStream stores: the settings, the selected fields and the
 * header overrides, not the state of a file being read.
 */
class CsvOptionsValueConverter extends OptionFieldsConverter {
    static final Integer KEY = 1;

    CsvOptionsValueConverter() {
        super("emptyFieldImportStrategy", "delimiter", "encapsulator", "isEscapeControlChars", "exportNullFieldsAsEmptyStrings",
                "isAddColHeaders", "selectedFields", "noArrays", "noNestedFields", "noHeader", "skipLines", "overwriteHeaders",
                "trimLeadingSpaces", "trimTrailingSpaces", "isUnixLF", "csvPreset");
    }
}
