package yang.edward.bluetoothleex;

public final class R {
	public static final class anim {
		public static final int button_shake=0x7f040000;
		public static final int cycle=0x7f040001;
		public static final int seek_bar_popup_hide=0x7f040002;
		public static final int seek_bar_popup_show=0x7f040003;
		public static final int slide_in_right=0x7f040004;
		public static final int slide_out_left=0x7f040005;
	}
	public static final class array {
		public static final int ch_number=0x7f060000;
	}
	public static final class attr {
		public static final int channelName=0x7f010008;
		public static final int circleWidth=0x7f010007;
		public static final int insideNoValueColor=0x7f010004;
		public static final int insideValueColor=0x7f010005;
		public static final int metaButtonBarButtonStyle=0x7f010001;
		public static final int metaButtonBarStyle=0x7f010000;
		public static final int outsideNoValueColor=0x7f010002;
		public static final int outsideValueColor=0x7f010003;
		public static final int popupAlwaysShown=0x7f01000e;
		public static final int popupAnimationStyle=0x7f01000d;
		public static final int popupDraggable=0x7f01000f;
		public static final int popupLayout=0x7f01000a;
		public static final int popupOffset=0x7f01000b;
		public static final int popupStyle=0x7f01000c;
		public static final int seekBarStyle=0x7f010010;
		public static final int textSize=0x7f010009;
		public static final int valueColorBackground=0x7f010006;
	}
	public static final class color {
		public static final int add_time_background=0x7f070000;
		public static final int black=0x7f070001;
		public static final int black_overlay=0x7f070002;
		public static final int blue=0x7f070003;
		public static final int button_normal=0x7f070004;
		public static final int button_pressed=0x7f070005;
		public static final int ch_inside_circle_no_value=0x7f070006;
		public static final int ch_inside_circle_value=0x7f070007;
		public static final int ch_outside_circle_no_value=0x7f070008;
		public static final int ch_outside_circle_value=0x7f070009;
		public static final int ch_value_background=0x7f07000a;
		public static final int green=0x7f07000b;
		public static final int message_text=0x7f07000c;
		public static final int red=0x7f07000d;
		public static final int transparent=0x7f07000e;
		public static final int white=0x7f07000f;
	}
	public static final class dimen {
		public static final int adjust_view_circle_width=0x7f080000;
		public static final int adjust_view_margin_left=0x7f080001;
		public static final int adjust_view_text_size=0x7f080002;
		public static final int button_radius=0x7f080003;
		public static final int channel_button_margin=0x7f080004;
		public static final int channel_button_width=0x7f080005;
		public static final int color_picker_margin=0x7f080006;
		public static final int color_picker_padding=0x7f080007;
		public static final int message_margin_start=0x7f080008;
		public static final int message_padding=0x7f080009;
		public static final int normal_margin=0x7f08000a;
		public static final int portrait_padding=0x7f08000b;
		public static final int power_button_padding=0x7f08000c;
		public static final int power_margin_bottom=0x7f08000d;
		public static final int title_height=0x7f08000e;
		public static final int title_text_margin=0x7f08000f;
		public static final int title_text_padding=0x7f080010;
	}
	public static final class drawable {
		public static final int bg_progress_hint_popup=0x7f020000;
		public static final int color_picker=0x7f020001;
		public static final int down_arrow_normal=0x7f020002;
		public static final int down_arrow_pressed=0x7f020003;
		public static final int ic_camera_white=0x7f020004;
		public static final int left_arrow_normal=0x7f020005;
		public static final int left_arrow_pressed=0x7f020006;
		public static final int logo=0x7f020007;
		public static final int logo11=0x7f020008;
		public static final int main_background=0x7f020009;
		public static final int power_normal=0x7f02000a;
		public static final int power_selected=0x7f02000b;
		public static final int right_arrow_normal=0x7f02000c;
		public static final int right_arrow_pressed=0x7f02000d;
		public static final int screen_arrow_left=0x7f02000e;
		public static final int screen_arrow_left1=0x7f02000f;
		public static final int screen_arrow_right=0x7f020010;
		public static final int screen_arrow_rightq=0x7f020011;
		public static final int seek_bar_background=0x7f020012;
		public static final int seek_bar_blue=0x7f020013;
		public static final int seek_bar_green=0x7f020014;
		public static final int seek_bar_red=0x7f020015;
		public static final int seekbar_horizontal=0x7f020016;
		public static final int title_text_background=0x7f020017;
		public static final int up_arrow_normal=0x7f020018;
		public static final int up_arrow_pressed=0x7f020019;
	}
	public static final class id {
		public static final int adjustTitle=0x7f0a0002;
		public static final int adjustView=0x7f0a0007;
		public static final int blueSeekBar=0x7f0a0017;
		public static final int blueText=0x7f0a0016;
		public static final int bottomButton=0x7f0a0006;
		public static final int channel1=0x7f0a0018;
		public static final int channel2=0x7f0a0019;
		public static final int channel3=0x7f0a001a;
		public static final int channel4=0x7f0a001b;
		public static final int channel5=0x7f0a000a;
		public static final int channel6=0x7f0a000b;
		public static final int channel7=0x7f0a000c;
		public static final int channel8=0x7f0a000d;
		public static final int colorPickerTitle=0x7f0a000e;
		public static final int controlPower=0x7f0a0008;
		public static final int fixed=0x7f0a0000;
		public static final int follow=0x7f0a0001;
		public static final int greenSeekBar=0x7f0a0015;
		public static final int greenText=0x7f0a0014;
		public static final int leftArrow=0x7f0a000f;
		public static final int pickerView=0x7f0a0011;
		public static final int redSeekBar=0x7f0a0013;
		public static final int redText=0x7f0a0012;
		public static final int rightArrow=0x7f0a0003;
		public static final int seekBarLayout=0x7f0a0010;
		public static final int state=0x7f0a0004;
		public static final int stylePager=0x7f0a0009;
		public static final int topButton=0x7f0a0005;
	}
	public static final class layout {
		public static final int adjust_view_fragment=0x7f030000;
		public static final int ble_main_control=0x7f030001;
		public static final int bottom_button=0x7f030002;
		public static final int color_picker_fragment=0x7f030003;
		public static final int progress_hint_popup=0x7f030004;
		public static final int top_button=0x7f030005;
	}
	public static final class string {
		public static final int app_name=0x7f090000;
		public static final int back_again=0x7f090001;
		public static final int ble_need=0x7f090002;
		public static final int color_mode=0x7f090003;
		public static final int connected=0x7f090004;
		public static final int disconnected=0x7f090005;
		public static final int please_open_location=0x7f090006;
		public static final int power_switch=0x7f090007;
	}
	public static final class style {
		public static final int ButtonBar=0x7f050002;
		public static final int ButtonBarButton=0x7f050003;
		public static final int FullscreenActionBarStyle=0x7f050000;
		public static final int FullscreenTheme=0x7f050001;
		public static final int SeekBarStylePopupAnimation=0x7f050004;
		public static final int Widget_SeekBar_Normal=0x7f050005;
		public static final int Widget_SeekBarStyle=0x7f050006;
		public static final int Widget_SeekBarStyleBase=0x7f050007;
	}
	public static final class styleable {
		public static final int[] ButtonBarContainerTheme={0x7f010000, 0x7f010001};
		public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle=1;
		public static final int ButtonBarContainerTheme_metaButtonBarStyle=0;
		public static final int[] ChannelViewStyle={0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009};
		public static final int ChannelViewStyle_channelName=6;
		public static final int ChannelViewStyle_circleWidth=5;
		public static final int ChannelViewStyle_insideNoValueColor=2;
		public static final int ChannelViewStyle_insideValueColor=3;
		public static final int ChannelViewStyle_outsideNoValueColor=0;
		public static final int ChannelViewStyle_outsideValueColor=1;
		public static final int ChannelViewStyle_textSize=7;
		public static final int ChannelViewStyle_valueColorBackground=4;
		public static final int[] SeekBarStyle={0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f};
		public static final int SeekBarStyle_popupAlwaysShown=4;
		public static final int SeekBarStyle_popupAnimationStyle=3;
		public static final int SeekBarStyle_popupDraggable=5;
		public static final int SeekBarStyle_popupLayout=0;
		public static final int SeekBarStyle_popupOffset=1;
		public static final int SeekBarStyle_popupStyle=2;
		public static final int[] Theme={0x7f010010};
		public static final int Theme_seekBarStyle=0;
	}
}
