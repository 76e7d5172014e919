package com.evtato;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f060088;
        public static final int error = 0x7f0600e5;
    }
}
