package app.veltavio;

/**
 * The SQL dialects the program reads from and writes to. The constant names are stored in
 * settings and profiles, so they must not be renamed.
 */
public enum SqlFormat {
    MYSQL("MySQL / MariaDB", DriverType.MYSQL_DRIVER, true),
    MSSQL("Microsoft SQL Server", DriverType.MSSQL_DRIVER, false),
    ORACLE("Oracle", DriverType.ORACLE_DRIVER, false),
    ORACLE_12C("Oracle 12c", DriverType.ORACLE_DRIVER, true),
    POSTGRES("PostgreSQL", DriverType.POSTGRE_DRIVER, true);

    private final String displayName;
    private final DriverType driverType;
    private final boolean jsonTypeSupported;

    SqlFormat(String displayName, DriverType driverType, boolean jsonTypeSupported) {
        this.displayName = displayName;
        this.driverType = driverType;
        this.jsonTypeSupported = jsonTypeSupported;
    }

    public String getDisplayName() {
        return displayName;
    }

    public DriverType getDriverType() {
        return driverType;
    }

    public boolean checkDriverAvailable() {
        return driverType.checkAvailable();
    }

    public boolean isJsonTypeSupported() {
        return jsonTypeSupported;
    }

    public boolean isMySQL() {
        return driverType == DriverType.MYSQL_DRIVER;
    }

    public boolean isMSSQL() {
        return driverType == DriverType.MSSQL_DRIVER;
    }

    public boolean isOracle() {
        return driverType == DriverType.ORACLE_DRIVER;
    }

    public boolean isPostgres() {
        return driverType == DriverType.POSTGRE_DRIVER;
    }

    /**
     * Picks the accessor of the source that belongs to this dialect: MySQL reads the value, SQL
     * Server the text, Oracle the number and PostgreSQL the date.
     */
    public Object visit(ValueSource source) {
        switch (driverType) {
            case MYSQL_DRIVER:
                return source.getValue();
            case MSSQL_DRIVER:
                return source.getText();
            case ORACLE_DRIVER:
                return source.getNumber();
            case POSTGRE_DRIVER:
                return source.getDate();
            default:
                throw new UnsupportedOperationException(name());
        }
    }
}
