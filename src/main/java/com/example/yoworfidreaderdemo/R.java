package com.example.yoworfidreaderdemo;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int home_grid_imgs=0x7f040001;
        public static final int home_grid_texts=0x7f040000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int commo_text_color=0x7f050001;
        public static final int griditems_bg=0x7f050000;
        public static final int line=0x7f050002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int bg_gv=0x7f020000;
        public static final int bmp_class=0x7f020001;
        public static final int demo=0x7f020002;
        public static final int ic_action_api=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int ico_api=0x7f020005;
        public static final int ico_card=0x7f020006;
        public static final int ico_class=0x7f020007;
        public static final int ico_contact=0x7f020008;
        public static final int ico_demo=0x7f020009;
        public static final int ico_none=0x7f02000a;
        public static final int ico_notice=0x7f02000b;
        public static final int ico_reader=0x7f02000c;
        public static final int ico_web=0x7f02000d;
    }
    public static final class id {
        public static final int action_settings=0x7f0a0029;
        public static final int btnBeep=0x7f0a0003;
        public static final int btnGetRSSI=0x7f0a0011;
        public static final int btnInventory=0x7f0a0015;
        public static final int btnLED=0x7f0a0004;
        public static final int btngetpower=0x7f0a000d;
        public static final int btnreadCard=0x7f0a0021;
        public static final int btnreadCardNo=0x7f0a0008;
        public static final int btnreadIDCardUID=0x7f0a0005;
        public static final int btnreadepc=0x7f0a0025;
        public static final int btnsetpower=0x7f0a000e;
        public static final int btnsetrssi=0x7f0a0012;
        public static final int btnwritedata=0x7f0a0022;
        public static final int btnwriteepc=0x7f0a0026;
        public static final int edtAddr=0x7f0a001d;
        public static final int edtEPC=0x7f0a0014;
        public static final int edtLen=0x7f0a001e;
        public static final int edtNewEPC=0x7f0a000c;
        public static final int edtPassword=0x7f0a001b;
        public static final int edtdata=0x7f0a0020;
        public static final int edtrssi=0x7f0a0010;
        public static final int frag=0x7f0a0002;
        public static final int gridview=0x7f0a0007;
        public static final int imageView1=0x7f0a0000;
        public static final int iv_item=0x7f0a0027;
        public static final int linearLayout1=0x7f0a0023;
        public static final int radioGroup=0x7f0a0009;
        public static final int rbkeya=0x7f0a0016;
        public static final int rbkeyb=0x7f0a0017;
        public static final int rbkeyc=0x7f0a0018;
        public static final int rbkeyd=0x7f0a0019;
        public static final int textView1=0x7f0a0001;
        public static final int textView2=0x7f0a000f;
        public static final int textView4=0x7f0a001c;
        public static final int textView5=0x7f0a001f;
        public static final int textViewepc=0x7f0a000b;
        public static final int tv_item=0x7f0a0028;
        public static final int txtIDcardUID=0x7f0a0006;
        public static final int txtKey=0x7f0a001a;
        public static final int txtcard=0x7f0a000a;
        public static final int txtcardno=0x7f0a0013;
        public static final int webv=0x7f0a0024;
    }
    public static final class layout {
        public static final int activity_classimage=0x7f030000;
        public static final int activity_demolist=0x7f030001;
        public static final int activity_hard=0x7f030002;
        public static final int activity_inventoryonce=0x7f030003;
        public static final int activity_main=0x7f030004;
        public static final int activity_readercard=0x7f030005;
        public static final int activity_readerconfig=0x7f030006;
        public static final int activity_readwrite=0x7f030007;
        public static final int activity_web=0x7f030008;
        public static final int activity_writeepc=0x7f030009;
        public static final int grid_item=0x7f03000a;
    }
    public static final class menu {
        public static final int main=0x7f090000;
    }
    public static final class string {
        public static final int Time_On=0x7f070004;
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int beep=0x7f070005;
        public static final int blankstring=0x7f07000a;
        public static final int block=0x7f070010;
        public static final int cardno=0x7f07000b;
        public static final int companyname=0x7f07001b;
        public static final int cosreturn=0x7f070017;
        public static final int cpucos=0x7f070016;
        public static final int cpucosexe=0x7f070019;
        public static final int cpureset=0x7f070018;
        public static final int data=0x7f070011;
        public static final int dec10=0x7f070009;
        public static final int demostring=0x7f070003;
        public static final int getepc=0x7f070028;
        public static final int getpower=0x7f07002a;
        public static final int getrssi=0x7f07002c;
        public static final int hello_world=0x7f070002;
        public static final int hex4bytes=0x7f070015;
        public static final int hex8=0x7f070008;
        public static final int keya=0x7f07000d;
        public static final int keyb=0x7f07000e;
        public static final int keydata=0x7f07000f;
        public static final int keyreserved=0x7f070026;
        public static final int keysel=0x7f07000c;
        public static final int keytid=0x7f070025;
        public static final int led=0x7f070006;
        public static final int power=0x7f070029;
        public static final int readblock=0x7f070012;
        public static final int readcardno=0x7f070007;
        public static final int readid2=0x7f070014;
        public static final int samreset=0x7f07001a;
        public static final int setpower=0x7f07002b;
        public static final int setrssi=0x7f07002d;
        public static final int title_15693=0x7f070022;
        public static final int title_cpu=0x7f070023;
        public static final int title_demo=0x7f07001c;
        public static final int title_hard=0x7f07001e;
        public static final int title_id2=0x7f070021;
        public static final int title_list=0x7f07001d;
        public static final int title_m1=0x7f070020;
        public static final int title_readcardno=0x7f07001f;
        public static final int title_sam=0x7f070024;
        public static final int writedata=0x7f070013;
        public static final int writeepc=0x7f070027;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
