package com.sollaro.android.charting;

public final class R {
	private R() {
	}

    public static final class layout {
        public static final int load_save_templates_item=2131558489;
        public static final int load_template_dialog=2131558490;
        public static final int manage_templates_dialog=2131558491;
        public static final int manage_templates_item=2131558492;
        public static final int save_as_new_template_dialog=2131558585;
        public static final int save_template_dialog=2131558586;
        public static final int tools_layout=2131558615;

        public static final int tt_charting_layout=2131558639;
        public static final int tt_charting_main=2131558640;
        public static final int tt_color_picker=2131558641;
        public static final int tt_indicator_list_item=2131558682;
        public static final int tt_one_params_indicator_edit=2131558749;
        public static final int tt_save_as_template=2131558774;
        public static final int tt_selected_trend_line_tool=2131558784;
        public static final int tt_three_params_indicator_edit=2131558795;
        public static final int tt_trend_line_tool=2131558796;
        public static final int tt_two_params_indicator_edit=2131558797;

        //search layout
        public static final int comparison_search=2131558445;
        private layout() {}
    }

    public static final class string {
    	public static final int action_close=2131886501;
    	public static final int analyze=2131886549;
    	public static final int compare_symbol=2131886760;
        public static final int graph=2131887114;
        public static final int manage_templates=2131887257;
    	public static final int manage=2131887256;
    	public static final int remove=2131887753;
        public static final int save_as_new=2131887800;
        public static final int save_to=2131887803;
    	public static final int suggested=2131887967;
    	public static final int vertical_axis=2131889152;

    	public static final int tt_area=2131888093;

        public static final int tt_candle=2131888122;
    	public static final int tt_close=2131888146;
        public static final int tt_color=2131888147;
        public static final int tt_comparison=2131888157;
        public static final int tt_comparison_remove=2131888158;
        public static final int tt_daterange_small_10years=2131888195;
        public static final int tt_daterange_small_1month=2131888196;
        public static final int tt_daterange_small_1week=2131888197;
        public static final int tt_daterange_small_1year=2131888198;
        public static final int tt_daterange_small_20years=2131888199;
        public static final int tt_daterange_small_2years=2131888200;
        public static final int tt_daterange_small_30years=2131888201;
        public static final int tt_daterange_small_3months=2131888202;
        public static final int tt_daterange_small_3years=2131888203;
        public static final int tt_daterange_small_5years=2131888204;
        public static final int tt_daterange_small_6months=2131888205;
        public static final int tt_daterange_small_intraday=2131888206;
        public static final int tt_daterange_small_max=2131888207;
        public static final int tt_daterange_small_ytd=2131888208;
    	public static final int tt_edit=2131888277;

        public static final int tt_extend=2131888312;

        public static final int tt_grid=2131888360;

        public static final int tt_ind_save=2131888401;
        public static final int tt_line=2131888535;
    	public static final int tt_line_style=2131888536;
        public static final int tt_line_weight=2131888537;
    	public static final int tt_linear=2131888538;
        public static final int tt_load_template=2131888542;
    	public static final int tt_log=2131888543;
    	public static final int tt_name=2131888599;
        public static final int tt_ohlc=2131888670;

        public static final int tt_percent=2131888709;
    	public static final int tt_reset_chart_template=2131888860;
        public static final int tt_save_template=2131888869;
    	public static final int tt_select_data_compression=2131888909;
        public static final int tt_studies=2131888952;
    	public static final int tt_template=2131888977;
        public static final int tt_value=2131889018;
    	public static final int tt_view=2131889024;
        public static final int tt_volume=2131889030;
        
        private string() {}
    }

    public static final class drawable {
        public static final int button_off_background=2131230856;
        public static final int button_on_background=2131230857;
        public static final int drop_down_arrow=2131230930;
    	public static final int indicator_settings=2131231078;
        public static final int no_indicator_settings=2131231168;
        public static final int search_drawable_left=2131231212;
        public static final int template_button_bckg=2131231257;
        public static final int templates_delete=2131231258;
        public static final int templates_edit_name=2131231259;
        public static final int trendline_tools_button_off_background=2131231271;
        public static final int trendline_tools_button_on_background=2131231272;

        public static final int tt_area=2131231302;

        public static final int tt_candle=2131231343;
    	public static final int tt_candlestick=2131231344;
        public static final int tt_clear_search=2131231350;
    	public static final int tt_close_dialog=2131231351;
        public static final int tt_compare=2131231359;
        public static final int tt_configure=2131231360;
        public static final int tt_crosshair=2131231367;

    	public static final int tt_drawing_tools=2131231383;
        public static final int tt_drawing_tools_close=2131231384;
        public static final int tt_drawing_tools_close_full=2131231385;
        public static final int tt_drawing_tools_color=2131231386;
        public static final int tt_drawing_tools_dashed_line=2131231387;
        public static final int tt_drawing_tools_delete=2131231388;
        public static final int tt_drawing_tools_delete_all=2131231389;
        public static final int tt_drawing_tools_extend_left=2131231390;
        public static final int tt_drawing_tools_extend_right=2131231391;
        public static final int tt_drawing_tools_horizontal_line=2131231392;
        public static final int tt_drawing_tools_line_weight_1=2131231393;
        public static final int tt_drawing_tools_line_weight_2=2131231394;
        public static final int tt_drawing_tools_line_weight_3=2131231395;
        public static final int tt_drawing_tools_move=2131231396;
        public static final int tt_drawing_tools_parallel_line=2131231397;
        public static final int tt_drawing_tools_pick=2131231398;
        public static final int tt_drawing_tools_regular_line=2131231399;
        public static final int tt_drawing_tools_solid_line=2131231400;

    	public static final int tt_go_to_end=2131231436;
    	public static final int tt_grid=2131231444;

        public static final int tt_ic_arrow_left=2131231458;
    	public static final int tt_indicators=2131231503;
        public static final int tt_line=2131231530;
        public static final int tt_load=2131231534;

        public static final int tt_manage=2131231552;
        public static final int tt_mountain=2131231568;

        public static final int tt_navigation_back=2131231572;

        public static final int tt_ohlc=2131231581;

        public static final int tt_save=2131231625;
        public static final int tt_searchlight=2131231628;
        public static final int tt_studies=2131231646;

        public static final int tt_trend_line_dialog_shape=2131231656;
        public static final int tt_volume=2131231662;

        public static final int tt_zoom=2131231678;

        private drawable() {} 
    }

    public static final class id {
        public static final int compressionLabel=2131362060;
        public static final int headerLayout=2131362352;
    	public static final int liveResults=2131362429;
    	public static final int name=2131362531;
        public static final int searchLayout=2131362748;
        public static final int sub_title=2131362870;
        public static final int suggested=2131362874;
        public static final int title=2131362931;
        public static final int underline=2131363872;
        public static final int reset=2131362711;
        public static final int save=2131362732;
        public static final int save_as_new=2131362733;
        public static final int close=2131362038;
        public static final int closeDialog=2131362039;
    	public static final int removeComparison=2131362707;
        public static final int templateName=2131362900;
        public static final int templateEditName=2131362899;
        public static final int templateDelete=2131362898;
        public static final int list_view=2131362427;
        public static final int moving_tools=2131362506;
        public static final int row_one=2131362728;
        public static final int row_two=2131362729;
        public static final int group_one=2131362336;
        public static final int group_one_header=2131362338;
        public static final int group_two=2131362342;
        public static final int group_two_header=2131362344;
        public static final int group_three=2131362339;
        public static final int group_three_header=2131362341;
        public static final int group_four=2131362333;
        public static final int group_four_header=2131362335;
        public static final int group_five=2131362330;
        public static final int group_five_header=2131362331;
        public static final int group_one_divider=2131362337;
        public static final int group_two_divider=2131362343;
        public static final int group_three_divider=2131362340;
        public static final int group_four_divider=2131362334;

    	public static final int tt_areaButton=2131363031;

        public static final int tt_button_color_picker_black=2131363070;
        public static final int tt_button_color_picker_blue=2131363071;
        public static final int tt_button_color_picker_dark_blue=2131363072;
        public static final int tt_button_color_picker_dark_green=2131363073;
        public static final int tt_button_color_picker_dark_red=2131363074;
        public static final int tt_button_color_picker_dark_rose=2131363075;
        public static final int tt_button_color_picker_dark_violet=2131363076;
        public static final int tt_button_color_picker_dark_yellow=2131363077;
        public static final int tt_button_color_picker_darl_gray=2131363078;
        public static final int tt_button_color_picker_gray=2131363079;
        public static final int tt_button_color_picker_green=2131363080;
        public static final int tt_button_color_picker_light_blue=2131363081;
        public static final int tt_button_color_picker_light_green=2131363082;
        public static final int tt_button_color_picker_light_rose=2131363083;
        public static final int tt_button_color_picker_light_violet=2131363084;
        public static final int tt_button_color_picker_orange=2131363085;
        public static final int tt_button_color_picker_red=2131363086;
        public static final int tt_button_color_picker_rose=2131363087;
        public static final int tt_button_color_picker_violet=2131363088;
        public static final int tt_button_color_picker_white=2131363089;
        public static final int tt_button_color_picker_yellow=2131363090;

        public static final int tt_candleButton=2131363110;
    	public static final int tt_chart_live_tool=2131363118;
    	public static final int tt_commonTools=2131363130;
    	public static final int tt_comparisonButton=2131363131;
        public static final int tt_compressionButton=2131363132;

        public static final int tt_cross_values_close=2131363136;
        public static final int tt_cross_values_date=2131363137;
        public static final int tt_cross_values_high=2131363138;
        public static final int tt_cross_values_low=2131363139;
        public static final int tt_cross_values_open=2131363140;
        public static final int tt_cross_values_volume=2131363141;
        public static final int tt_crosshair_tool=2131363142;

        public static final int tt_dateRangeButton10y=2131363159;
        public static final int tt_dateRangeButton1d=2131363160;
        public static final int tt_dateRangeButton1m=2131363161;
        public static final int tt_dateRangeButton1w=2131363162;
        public static final int tt_dateRangeButton1y=2131363163;
        public static final int tt_dateRangeButton20y=2131363164;
        public static final int tt_dateRangeButton30y=2131363165;
        public static final int tt_dateRangeButton3m=2131363166;
        public static final int tt_dateRangeButton3y=2131363167;
        public static final int tt_dateRangeButton5y=2131363168;
        public static final int tt_dateRangeButton6m=2131363169;
        public static final int tt_dateRangeButtonmax=2131363170;
        public static final int tt_dateRangeButtonytd=2131363171;
        public static final int tt_dateRangeTools=2131363175;
        public static final int tt_divider1=2131363192;
        public static final int tt_divider2=2131363193;
        public static final int tt_editText=2131363201;
        public static final int tt_editText1=2131363202;
        public static final int tt_editText2=2131363203;
        public static final int tt_editText3=2131363204;
        public static final int tt_frameLayout=2131363236;
    	public static final int tt_gridButton=2131363243;
        public static final int tt_indicatorCheckBox=2131363268;
        public static final int tt_indicatorNameTextView=2131363269;
        public static final int tt_landscapeChartingView=2131363280;
        public static final int tt_landscapeProgressBar=2131363281;
        public static final int tt_lineButton=2131363315;
        public static final int tt_linearButton=2131363316;

        public static final int tt_logButton=2131363334;

        public static final int tt_move_chart_to_the_end=2131363402;

        public static final int tt_moving_sensor=2131363403;
        public static final int tt_ohlcButton=2131363433;

        public static final int tt_percentButton=2131363451;

        public static final int tt_pieChartingView=2131363482;

        public static final int tt_refreshButton=2131363557;

        public static final int tt_search_query=2131363592;
        public static final int tt_settingsButton=2131363607;
        public static final int tt_studiesButton=2131363648;

        public static final int tt_templateLoadButton=2131363673;
    	public static final int tt_templateManageButton=2131363674;
    	public static final int tt_templateSaveButton=2131363675;
        public static final int tt_template_name=2131363676;
        public static final int tt_template_name_label=2131363677;
        public static final int tt_textView=2131363684;
        public static final int tt_textView1=2131363685;
        public static final int tt_textView2=2131363686;
        public static final int tt_textView3=2131363687;
        public static final int tt_trend_line_delete_all_line=2131363762;
        public static final int tt_trend_line_tool=2131363763;
        public static final int tt_trend_line_tool_color=2131363764;
        public static final int tt_trend_line_tool_dashed_line=2131363765;
        public static final int tt_trend_line_tool_delete=2131363766;
        public static final int tt_trend_line_tool_extend_left=2131363767;
        public static final int tt_trend_line_tool_extend_right=2131363768;
        public static final int tt_trend_line_tool_horizontal=2131363769;
        public static final int tt_trend_line_tool_parallel=2131363770;
        public static final int tt_trend_line_tool_regular=2131363771;
        public static final int tt_trend_line_tool_select=2131363772;
        public static final int tt_trend_line_tool_solid_line=2131363773;
        public static final int tt_trend_line_tool_weight_1=2131363774;
        public static final int tt_trend_line_tool_weight_2=2131363775;
        public static final int tt_trend_line_tool_weight_3=2131363776;
        public static final int tt_valueButton=2131363803;

        public static final int tt_volumeButton=2131363811;

        public static final int tt_zoom_tool=2131363840;
        
        private id() {} 
    }

    public static final class color {
    	public static final int button_off_background=2131099705;
        public static final int button_on_background=2131099706;
        public static final int drawing_tools_divider=2131099806;
        public static final int image_button_off_background=2131099841;
        public static final int image_button_on_background=2131099842;
        public static final int moving_tools_button_off_background=2131099890;
        public static final int moving_tools_button_on_background=2131099891;
    	public static final int save_to_color=2131099972;
    	public static final int tools_header_background=2131099993;
        public static final int tools_layout_background=2131099994;

        public static final int tt_black=2131100002;

        public static final int tt_color_drawing_tools_dialog_horizontal_divider=2131100011;
        public static final int tt_color_picker_black=2131100013;
        public static final int tt_color_picker_blue=2131100014;
        public static final int tt_color_picker_dark_blue=2131100015;
        public static final int tt_color_picker_dark_gray=2131100016;
        public static final int tt_color_picker_dark_green=2131100017;
        public static final int tt_color_picker_dark_red=2131100018;
        public static final int tt_color_picker_dark_rose=2131100019;
        public static final int tt_color_picker_dark_violet=2131100020;
        public static final int tt_color_picker_dark_yellow=2131100021;
        public static final int tt_color_picker_gray=2131100022;
        public static final int tt_color_picker_green=2131100023;
        public static final int tt_color_picker_light_blue=2131100024;
        public static final int tt_color_picker_light_green=2131100025;
        public static final int tt_color_picker_light_rose=2131100026;
        public static final int tt_color_picker_light_violet=2131100027;
        public static final int tt_color_picker_orange=2131100028;
        public static final int tt_color_picker_red=2131100029;
        public static final int tt_color_picker_rose=2131100030;
        public static final int tt_color_picker_violet=2131100031;
        public static final int tt_color_picker_white=2131100032;
        public static final int tt_color_picker_yellow=2131100033;
        public static final int tt_date_range_tool_background=2131100037;
        public static final int tt_horizontal_divider=2131100054;
        public static final int tt_light_gray=2131100061;
        public static final int tt_menu_vertical_divider=2131100075;
        public static final int tt_trend_line_dialog_background=2131100129;
        public static final int tt_vertical_divider=2131100130;
        public static final int tt_white=2131100131;
        
        private color() {}
    }

    public static final class style {
    	public static final int tt_custom_dialog=2131952492;
    	public static final int tt_horizontal_divider=2131952493;
    	public static final int tt_vertical_divider=2131952494;
        private style() {}
    }


}
