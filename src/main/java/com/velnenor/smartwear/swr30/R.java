package com.velnenor.smartwear.swr30;

public final class R {
    public static final class attr {
        public static final int swr30ExtensionMinApiVersion = 0x7f010047;
        public static final int swr30ControlLabel = 0x7f01004b;
        public static final int swr30ControlStartImage = 0x7f01004a;
        public static final int swr30ControlName = 0x7f010048;
        public static final int swr30ControlSingleInstance = 0x7f01004c;
        public static final int swr30ControlPreviewImage = 0x7f010049;
    }
    public static final class dimen {
        public static final int swr30_display_size_longest = 0x7f090061;
        public static final int swr30_display_size_shortest = 0x7f090062;
        public static final int swr30_text_size_large = 0x7f090063;
        public static final int swr30_text_size_medium = 0x7f090064;
        public static final int swr30_text_size_small = 0x7f090065;
    }
    public static final class string {
        public static final int app_name = 0x7f08004c;
    }
    public static final class styleable {
        public static final int[] SWR30Attrs = {
            0x7f010047, 0x7f010048, 0x7f010049, 0x7f01004a, 
            0x7f01004b, 0x7f01004c
        };
        public static final int SWR30Attrs_swr30ControlName = 1;
        public static final int SWR30Attrs_swr30ControlPreviewImage = 2;
        public static final int SWR30Attrs_swr30ControlStartImage = 3;
        public static final int SWR30Attrs_swr30ControlLabel = 4;
        public static final int SWR30Attrs_swr30ControlSingleInstance = 5;
        public static final int SWR30Attrs_swr30ExtensionMinApiVersion = 0;
    }
}
