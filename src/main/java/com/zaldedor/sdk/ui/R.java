package com.zaldedor.sdk.ui;

public final class R {
    public static final class styleable {
        /**
         * Attributes that can be used with a ProgressWheel.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #ProgressWheel_fphiuc_text com.zaldedor.sdk.ui:fphiuc_text}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProgressWheel_fphiuc_textColor com.zaldedor.sdk.ui:fphiuc_textColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProgressWheel_fphiuc_textSize com.zaldedor.sdk.ui:fphiuc_textSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProgressWheel_fphiuc_barColor com.zaldedor.sdk.ui:fphiuc_barColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProgressWheel_fphiuc_rimColor com.zaldedor.sdk.ui:fphiuc_rimColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProgressWheel_fphiuc_rimWidth com.zaldedor.sdk.ui:fphiuc_rimWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProgressWheel_fphiuc_spinSpeed com.zaldedor.sdk.ui:fphiuc_spinSpeed}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProgressWheel_fphiuc_delayMillis com.zaldedor.sdk.ui:fphiuc_delayMillis}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProgressWheel_fphiuc_circleColor com.zaldedor.sdk.ui:fphiuc_circleColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProgressWheel_fphiuc_radius com.zaldedor.sdk.ui:fphiuc_radius}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProgressWheel_fphiuc_barWidth com.zaldedor.sdk.ui:fphiuc_barWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProgressWheel_fphiuc_barLength com.zaldedor.sdk.ui:fphiuc_barLength}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProgressWheel_fphiuc_contourColor com.zaldedor.sdk.ui:fphiuc_contourColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #ProgressWheel_fphiuc_contourSize com.zaldedor.sdk.ui:fphiuc_contourSize}</code></td><td></td></tr>
         * </table>
         * @see #ProgressWheel_fphiuc_text
         * @see #ProgressWheel_fphiuc_textColor
         * @see #ProgressWheel_fphiuc_textSize
         * @see #ProgressWheel_fphiuc_barColor
         * @see #ProgressWheel_fphiuc_rimColor
         * @see #ProgressWheel_fphiuc_rimWidth
         * @see #ProgressWheel_fphiuc_spinSpeed
         * @see #ProgressWheel_fphiuc_delayMillis
         * @see #ProgressWheel_fphiuc_circleColor
         * @see #ProgressWheel_fphiuc_radius
         * @see #ProgressWheel_fphiuc_barWidth
         * @see #ProgressWheel_fphiuc_barLength
         * @see #ProgressWheel_fphiuc_contourColor
         * @see #ProgressWheel_fphiuc_contourSize
         */
        public static final int[] ProgressWheel = {
                0x7f010151,
                0x7f010152,
                0x7f010153,
                0x7f010154,
                0x7f010155,
                0x7f010156,
                0x7f010157,
                0x7f010158,
                0x7f010159,
                0x7f01015a,
                0x7f01015b,
                0x7f01015c,
                0x7f01015d,
                0x7f01015e
        };
        /**
         * @attr name fphiuc_text
         */
        public static final int ProgressWheel_fphiuc_text = 0;
        /**
         * @attr name fphiuc_textColor
         */
        public static final int ProgressWheel_fphiuc_textColor = 1;
        /**
         * @attr name fphiuc_textSize
         */
        public static final int ProgressWheel_fphiuc_textSize = 2;
        /**
         * @attr name fphiuc_barColor
         */
        public static final int ProgressWheel_fphiuc_barColor = 3;
        /**
         * @attr name fphiuc_rimColor
         */
        public static final int ProgressWheel_fphiuc_rimColor = 4;
        /**
         * @attr name fphiuc_rimWidth
         */
        public static final int ProgressWheel_fphiuc_rimWidth = 5;
        /**
         * @attr name fphiuc_spinSpeed
         */
        public static final int ProgressWheel_fphiuc_spinSpeed = 6;
        /**
         * @attr name fphiuc_delayMillis
         */
        public static final int ProgressWheel_fphiuc_delayMillis = 7;
        /**
         * @attr name fphiuc_circleColor
         */
        public static final int ProgressWheel_fphiuc_circleColor = 8;
        /**
         * @attr name fphiuc_radius
         */
        public static final int ProgressWheel_fphiuc_radius = 9;
        /**
         * @attr name fphiuc_barWidth
         */
        public static final int ProgressWheel_fphiuc_barWidth = 10;
        /**
         * @attr name fphiuc_barLength
         */
        public static final int ProgressWheel_fphiuc_barLength = 11;
        /**
         * @attr name fphiuc_contourColor
         */
        public static final int ProgressWheel_fphiuc_contourColor = 12;
        /**
         * @attr name fphiuc_contourSize
         */
        public static final int ProgressWheel_fphiuc_contourSize = 13;
    };
    public static final class drawable {
        public static final int fphiuc_a01 = 0x7f0200bc;
        public static final int fphiuc_a02 = 0x7f0200bd;
        public static final int fphiuc_a03 = 0x7f0200be;
        public static final int fphiuc_a04 = 0x7f0200bf;
        public static final int fphiuc_a05 = 0x7f0200c0;
        public static final int fphiuc_a06 = 0x7f0200c1;
        public static final int fphiuc_a07 = 0x7f0200c2;
        public static final int fphiuc_a08 = 0x7f0200c3;
        public static final int fphiuc_a09 = 0x7f0200c4;
        public static final int fphiuc_a10 = 0x7f0200c5;
        public static final int fphiuc_a11 = 0x7f0200c6;
        public static final int fphiuc_a12 = 0x7f0200c7;
        public static final int fphiuc_a13 = 0x7f0200c8;
        public static final int fphiuc_a14 = 0x7f0200c9;
        public static final int fphiuc_a15 = 0x7f0200ca;
        public static final int fphiuc_a16 = 0x7f0200cb;
        public static final int fphiuc_a17 = 0x7f0200cc;
        public static final int fphiuc_a18 = 0x7f0200cd;
        public static final int fphiuc_a19 = 0x7f0200ce;
        public static final int fphiuc_a20 = 0x7f0200cf;
        public static final int fphiuc_a21 = 0x7f0200d0;
        public static final int fphiuc_a22 = 0x7f0200d1;
        public static final int fphiuc_a23 = 0x7f0200d2;
        public static final int fphiuc_a24 = 0x7f0200d3;
        public static final int fphiuc_a25 = 0x7f0200d4;
        public static final int fphiuc_a26 = 0x7f0200d5;
        public static final int fphiuc_a27 = 0x7f0200d6;
        public static final int fphiuc_a28 = 0x7f0200d7;
        public static final int fphiuc_a29 = 0x7f0200d8;
        public static final int fphiuc_a30 = 0x7f0200d9;
        public static final int fphiuc_a31 = 0x7f0200da;
        public static final int fphiuc_a32 = 0x7f0200db;
        public static final int fphiuc_a33 = 0x7f0200dc;
        public static final int fphiuc_a34 = 0x7f0200dd;
        public static final int fphiuc_a35 = 0x7f0200de;
        public static final int fphiuc_a36 = 0x7f0200df;
        public static final int fphiuc_a37 = 0x7f0200e0;
        public static final int fphiuc_a38 = 0x7f0200e1;
        public static final int fphiuc_a39 = 0x7f0200e2;
        public static final int fphiuc_a40 = 0x7f0200e3;
        public static final int fphiuc_a41 = 0x7f0200e4;
        public static final int fphiuc_a42 = 0x7f0200e5;
        public static final int fphiuc_b01 = 0x7f0200e6;
        public static final int fphiuc_b02 = 0x7f0200e7;
        public static final int fphiuc_b03 = 0x7f0200e8;
        public static final int fphiuc_b04 = 0x7f0200e9;
        public static final int fphiuc_b05 = 0x7f0200ea;
        public static final int fphiuc_b06 = 0x7f0200eb;
        public static final int fphiuc_b07 = 0x7f0200ec;
        public static final int fphiuc_b08 = 0x7f0200ed;
        public static final int fphiuc_b09 = 0x7f0200ee;
        public static final int fphiuc_b10 = 0x7f0200ef;
        public static final int fphiuc_b11 = 0x7f0200f0;
        public static final int fphiuc_b12 = 0x7f0200f1;
        public static final int fphiuc_b13 = 0x7f0200f2;
        public static final int fphiuc_b14 = 0x7f0200f3;
        public static final int fphiuc_b15 = 0x7f0200f4;
        public static final int fphiuc_b16 = 0x7f0200f5;
        public static final int fphiuc_b17 = 0x7f0200f6;
        public static final int fphiuc_b18 = 0x7f0200f7;
        public static final int fphiuc_b19 = 0x7f0200f8;
        public static final int fphiuc_b20 = 0x7f0200f9;
        public static final int fphiuc_b21 = 0x7f0200fa;
        public static final int fphiuc_b22 = 0x7f0200fb;
        public static final int fphiuc_b23 = 0x7f0200fc;
        public static final int fphiuc_b24 = 0x7f0200fd;
        public static final int fphiuc_b25 = 0x7f0200fe;
        public static final int fphiuc_b26 = 0x7f0200ff;
        public static final int fphiuc_b27 = 0x7f020100;
        public static final int fphiuc_b28 = 0x7f020101;
        public static final int fphiuc_b29 = 0x7f020102;
        public static final int fphiuc_b30 = 0x7f020103;
        public static final int fphiuc_b31 = 0x7f020104;
        public static final int fphiuc_b32 = 0x7f020105;
        public static final int fphiuc_b33 = 0x7f020106;
        public static final int fphiuc_b34 = 0x7f020107;
        public static final int fphiuc_b35 = 0x7f020108;
        public static final int fphiuc_b36 = 0x7f020109;
        public static final int fphiuc_b37 = 0x7f02010a;
        public static final int fphiuc_b38 = 0x7f02010b;
        public static final int fphiuc_b39 = 0x7f02010c;
        public static final int fphiuc_b40 = 0x7f02010d;
        public static final int fphiuc_b41 = 0x7f02010e;
        public static final int fphiuc_b42 = 0x7f02010f;
        public static final int fphiuc_checkbutton = 0x7f020110;
        public static final int fphiuc_pb01 = 0x7f020111;
        public static final int fphiuc_pb02 = 0x7f020112;
        public static final int fphiuc_pb03 = 0x7f020113;
        public static final int fphiuc_phi_nice = 0x7f020114;
        public static final int fphiuc_tips1 = 0x7f020115;
        public static final int fphiuc_tips2 = 0x7f020116;
        public static final int phi_nice = 0x7f0201e1;
    }
    public static final class string {
        public static final int fphiuc_action_settings = 0x7f080093;
        public static final int fphiuc_avoid_backlightings_and_dark_scenarios = 0x7f080094;
        public static final int fphiuc_awayDevice = 0x7f080095;
        public static final int fphiuc_blink = 0x7f080096;
        public static final int fphiuc_cancel = 0x7f080097;
        public static final int fphiuc_checkingLiveness = 0x7f080098;
        public static final int fphiuc_diagnostic_angle_exceeded = 0x7f080099;
        public static final int fphiuc_diagnostic_eyes_not_found = 0x7f08009a;
        public static final int fphiuc_diagnostic_face_not_found = 0x7f08009b;
        public static final int fphiuc_diagnostic_face_too_close = 0x7f08009c;
        public static final int fphiuc_diagnostic_face_too_close_sides = 0x7f08009d;
        public static final int fphiuc_diagnostic_face_too_far = 0x7f08009e;
        public static final int fphiuc_error_camera_preview = 0x7f08009f;
        public static final int fphiuc_error_extractor_configuration = 0x7f0800a0;
        public static final int fphiuc_error_licenses = 0x7f0800a1;
        public static final int fphiuc_error_repeat_step = 0x7f0800a2;
        public static final int fphiuc_error_usercontrol_configuration = 0x7f0800a3;
        public static final int fphiuc_excellent = 0x7f0800a4;
        public static final int fphiuc_face_must_be_always_visible = 0x7f0800a5;
        public static final int fphiuc_facial_register = 0x7f0800a6;
        public static final int fphiuc_facial_register_improve = 0x7f0800a7;
        public static final int fphiuc_finish = 0x7f0800a8;
        public static final int fphiuc_good = 0x7f0800a9;
        public static final int fphiuc_improve = 0x7f0800aa;
        public static final int fphiuc_improveWord = 0x7f0800ab;
        public static final int fphiuc_message_blink = 0x7f0800ac;
        public static final int fphiuc_message_processing = 0x7f0800ad;
        public static final int fphiuc_move_your_device_closer = 0x7f0800ae;
        public static final int fphiuc_next = 0x7f0800af;
        public static final int fphiuc_poor = 0x7f0800b0;
        public static final int fphiuc_put_your_face_into_the_shape = 0x7f0800b1;
        public static final int fphiuc_registration_finished = 0x7f0800b2;
        public static final int fphiuc_registration_quality = 0x7f0800b3;
        public static final int fphiuc_skip = 0x7f0800b4;
        public static final int fphiuc_start = 0x7f0800b5;
        public static final int fphiuc_tap_move_down = 0x7f0800b6;
        public static final int fphiuc_tap_move_up = 0x7f0800b7;
        public static final int fphiuc_tap_put_your_face = 0x7f0800b8;
        public static final int fphiuc_tap_start = 0x7f0800b9;
        public static final int fphiuc_tap_start_and_follow_the_model = 0x7f0800ba;
        public static final int fphiuc_tap_wait = 0x7f0800bb;
        public static final int fphiuc_text_CameraNotInitialized = 0x7f0800bc;
        public static final int fphiuc_text_ConfigurationNotLoaded = 0x7f0800bd;
        public static final int fphiuc_text_InvalidMode = 0x7f0800be;
        public static final int fphiuc_text_Mode = 0x7f0800bf;
        public static final int fphiuc_text_appName = 0x7f0800c0;
        public static final int fphiuc_text_switchMode = 0x7f0800c1;
        public static final int fphiuc_text_userManagement = 0x7f0800c2;
        public static final int fphiuc_tips = 0x7f0800c3;
        public static final int fphiuc_wizard_step_0_title = 0x7f0800c4;
        public static final int fphiuc_wizard_step_1_title = 0x7f0800c5;
        public static final int fphiuc_wizard_tip_1 = 0x7f0800c6;
        public static final int fphiuc_wizard_tip_1_2 = 0x7f0800c7;
        public static final int fphiuc_wizard_tip_2 = 0x7f0800c8;
        public static final int fphiuc_wizard_tip_3 = 0x7f0800c9;
        public static final int fphiuc_wizard_title = 0x7f0800ca;
    }
    public static final class color {
        public static final int fphiuc_button_cancel_back = 0x7f0d0049;
        public static final int fphiuc_button_cancel_text = 0x7f0d004a;
        public static final int fphiuc_button_disabled_text = 0x7f0d004b;
        public static final int fphiuc_button_start_back = 0x7f0d004c;
        public static final int fphiuc_button_start_text = 0x7f0d004d;
        public static final int fphiuc_dot_active_color = 0x7f0d004e;
        public static final int fphiuc_dot_inactive_color = 0x7f0d004f;
    }
    public static final class attr {
        public static final int fphiuc_barColor = 0x7f010154;
        public static final int fphiuc_barLength = 0x7f01015c;
        public static final int fphiuc_barWidth = 0x7f01015b;
        public static final int fphiuc_circleColor = 0x7f010159;
        public static final int fphiuc_contourColor = 0x7f01015d;
        public static final int fphiuc_contourSize = 0x7f01015e;
        public static final int fphiuc_delayMillis = 0x7f010158;
        public static final int fphiuc_radius = 0x7f01015a;
        public static final int fphiuc_rimColor = 0x7f010155;
        public static final int fphiuc_rimWidth = 0x7f010156;
        public static final int fphiuc_spinSpeed = 0x7f010157;
        public static final int fphiuc_text = 0x7f010151;
        public static final int fphiuc_textColor = 0x7f010152;
        public static final int fphiuc_textSize = 0x7f010153;
    }
    public static final class dimen {
        public static final int fphiuc_activity_horizontal_margin = 0x7f090037;
        public static final int fphiuc_activity_vertical_margin = 0x7f0900a8;
    }
}
