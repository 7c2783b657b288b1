// Stand-in for the host platform's session context: the caller's locale, on premises (no tenant).
package matrix.db;

import java.util.Locale;

public class Context {
    private final Locale locale;

    public Context(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getTenant() {
        return "";
    }
}
