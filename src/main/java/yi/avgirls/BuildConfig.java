package yi.avgirls;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
