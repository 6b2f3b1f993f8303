package com.solviren.android.mapquest3d;

public final class R {
    public static final class attr {
        /** Defines desired scale type for the image.
        */
        public static final int scaleType=0x7f010000;
    }

    public static final class dimen {
        public static final int logo_bottom_margin=0x7f050001;
        public static final int map_bestfit_padding=0x7f050002;
        public static final int zoom_controls_margin=0x7f050000;
    }

    public static final class drawable {
        public static final int arrow_rotate_anticlockwise=0x7f02000c;
        public static final int arrow_rotate_clockwise=0x7f02000d;
        public static final int arrow_rotate_left=0x7f02000e;
        public static final int arrow_rotate_right=0x7f02000f;
        public static final int border_0=0x7f02001d;
        public static final int border_1=0x7f02001e;
        public static final int border_8=0x7f02001f;
        public static final int btn_gps_find_me=0x7f020020;
        public static final int btn_gps_find_me_off=0x7f020021;
        public static final int btn_gps_find_me_on=0x7f020022;
        public static final int btn_perspective_2d=0x7f020023;
        public static final int btn_perspective_3d=0x7f020024;
        public static final int btn_zoom_in=0x7f020025;
        public static final int btn_zoom_in_default=0x7f020026;
        public static final int btn_zoom_in_pressed=0x7f020027;
        public static final int btn_zoom_out=0x7f020028;
        public static final int btn_zoom_out_default=0x7f020029;
        public static final int btn_zoom_out_pressed=0x7f02002a;
        public static final int earthp2=0x7f020074;
        public static final int ferry=0x7f020075;
        public static final int grass=0x7f02007c;
        public static final int greenhill_negative_x=0x7f02008c;
        public static final int greenhill_negative_y=0x7f02008d;
        public static final int greenhill_negative_z=0x7f02008e;
        public static final int greenhill_positive_x=0x7f02008f;
        public static final int greenhill_positive_y=0x7f020090;
        public static final int greenhill_positive_z=0x7f020091;
        public static final int ic_launcher=0x7f020099;
        public static final int icn_compass_bg=0x7f02009e;
        public static final int icn_compass_needle=0x7f02009f;
        public static final int icon=0x7f0200a0;
        public static final int loading=0x7f0200a3;
        public static final int location_marker_purple=0x7f0200a4;
        public static final int mq_map_logo=0x7f0200a5;
        public static final int pedestrian=0x7f0200a8;
        public static final int poi_organic=0x7f0200a9;
        public static final int position_car=0x7f0200aa;
        public static final int questi_demo=0x7f0200ad;
        public static final int rail=0x7f0200ae;
        public static final int road2lane=0x7f0200af;
        public static final int road4lane=0x7f0200b0;
        public static final int roadsign=0x7f0200b1;
        public static final int route_consumed=0x7f0200b2;
        public static final int route_default=0x7f0200b3;
        public static final int route_free_flow=0x7f0200b4;
        public static final int route_inactive=0x7f0200b5;
        public static final int route_slow=0x7f0200b6;
        public static final int route_stop_go=0x7f0200b7;
        public static final int shield_atlas=0x7f0200bc;
        public static final int shield_interstate_0=0x7f0200bd;
        public static final int tunnel=0x7f0200c8;
        public static final int tunnel_14=0x7f0200c9;
        public static final int tunnel_toll=0x7f0200ca;
        public static final int tunnel_toll_14=0x7f0200cb;
        public static final int water=0x7f0200d3;
    }

    public static final class id {
        public static final int canvas_overlay=0x7f0e0086;
        public static final int center=0x7f0e0000;
        public static final int centerCrop=0x7f0e0001;
        public static final int centerInside=0x7f0e0002;
        public static final int fitCenter=0x7f0e0003;
        public static final int fitEnd=0x7f0e0004;
        public static final int fitEndCrop=0x7f0e0005;
        public static final int fitStart=0x7f0e0006;
        public static final int fitStartCrop=0x7f0e0007;
        public static final int fitXY=0x7f0e0008;
        public static final int glMapView=0x7f0e0031;
        public static final int gl_surface=0x7f0e0085;
        public static final int map=0x7f0e005f;
        public static final int mapView=0x7f0e006f;
        public static final int matrix=0x7f0e0009;
        public static final int menu_cache=0x7f0e00a9;
        public static final int menu_repaint=0x7f0e00aa;
        public static final int rotateLeftButton=0x7f0e0070;
        public static final int rotateLeftRight=0x7f0e0071;
        public static final int submitButton=0x7f0e006d;
        public static final int textInput=0x7f0e006e;
        public static final int toolbar=0x7f0e006c;
    }

    public static final class layout {
        public static final int activity_main=0x7f030001;
        public static final int fragment_map=0x7f030018;
        public static final int main_2dlayout=0x7f03001e;
        public static final int view_map=0x7f030028;
    }

    public static final class menu {
        public static final int activity_main=0x7f0d0000;
    }

    public static final class raw {
        public static final int curve_text_vertex=0x7f040000;
        public static final int icon_atlas=0x7f040001;
        public static final int label_frag=0x7f040002;
        public static final int line_text_vertex=0x7f040003;
        public static final int mapconfig_default=0x7f040004;
        public static final int opensans=0x7f040005;
        public static final int point_label_vertex=0x7f040006;
        public static final int style=0x7f040007;
        public static final int style_hybrid=0x7f040008;
        public static final int texture_frag=0x7f040009;
        public static final int texture_vertex=0x7f04000a;
        public static final int unifont=0x7f04000b;
    }

    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060001;
        public static final int menu_settings=0x7f060002;
        public static final int perspective_2d=0x7f060003;
        public static final int perspective_3d=0x7f060004;
    }

    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }

    public static final class styleable {
        /** Attributes that can be used with a ScalingImageView.
           @see #ScalingImageView_scaleType
         */
        public static final int[] ScalingImageView = {
            0x7f010000
        };
        /**
          <p>This symbol is the offset where the {@link R.attr#scaleType}
          attribute's value can be found in the {@link #ScalingImageView} array.
        */
        public static final int ScalingImageView_scaleType = 0;
    };
}
