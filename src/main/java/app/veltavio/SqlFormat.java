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
    private final DriverType driverInfo;
    private final boolean jsonTypeSupported;

    SqlFormat(String displayName, DriverType driverInfo, boolean jsonTypeSupported) {
        this.displayName = displayName;
        this.driverInfo = driverInfo;
        this.jsonTypeSupported = jsonTypeSupported;
    }

    public String getDisplayName() {
        return displayName;
    }

    public DriverType getDriverInfo() {
        return driverInfo;
    }

    public boolean checkDriverAvailable() {
        return driverInfo.checkAvailable();
    }

    public boolean isJsonTypeSupported() {
        return jsonTypeSupported;
    }

    public boolean isMySQL() {
        return driverInfo == DriverType.MYSQL_DRIVER;
    }

    public boolean isMSSQL() {
        return driverInfo == DriverType.MSSQL_DRIVER;
    }

    public boolean isOracle() {
        return driverInfo == DriverType.ORACLE_DRIVER;
    }

    public boolean isPostgres() {
        return driverInfo == DriverType.POSTGRE_DRIVER;
    }

    /**
     * Picks the accessor of the source that belongs to this dialect: MySQL reads the value, SQL
     * Server the text, Oracle the number and PostgreSQL the date.
     */
    public Object visit(ValueSource source) {
        switch (driverInfo) {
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
