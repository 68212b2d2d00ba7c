/*
 * Lists the delimiter characters a CSV export can use, each paired with the label shown for it.
 */
package t3.utils.export.formatoptions;

/**
 * CSV delimiters.
 */
public enum DelimiterOption {

  COMMA(',', "Comma (,)"),
  SEMICOLON(';', "Semicolon (;)"),
  /**
   * The label shows the two characters \t literally, while the stored delimiter is a real tab.
   */
  TAB('\t', "Tab (\\t)"),
  SPACE(' ', "Space ( )"),
  DOT('.', "Dot (.)"),
  AMPERSAND('&', "Ampersand (&&)"),
  DASH('-', "Dash (-)"),
  SLASH('/', "Slash (/)"),;

  private final char delimiter;

  private final String description;

  DelimiterOption(char delimiter, String description) {

    this.delimiter = delimiter;
    this.description = description;
  }

  public char getDelimiter() {
    return delimiter;
  }

  public String getDescription() {
    return description;
  }
}
