package app.veltavio;

import java.util.Collections;
import java.util.List;

public interface Preparable {

    SqlStatement prepareWith(List<Object> params);

    default SqlStatement prepare() {
        // Collections.emptyList is immutable, so prepareWith must not add parameters to it.
        return prepareWith(Collections.emptyList());
    }

    String toSqlString();
}
