/*
 * Provides integer view ids as public static int fields on an abstract class with no methods, so
 * callers read them by name rather than through an instance. The ids fall into groups: two root
 * ids, single ids for check box, radio, size, switch and other views, nine child stub ids for each
 * index 0 through 9, and 500 glance view ids. The child stub and glance groups sit on consecutive
 * values, so an id there can be computed from its index and the index recovered from an id. The
 * fields are the only state, and since none is final, any code may reassign them.
 */
package app.ui.ids;

/**
 * Define view ids used in view hierarchy.
 */
public abstract class ViewIds {

    /**
     * None of these fields is final, so they are ordinary static variables rather than
     * compile-time constants. The compiler does not inline them into callers, they cannot appear
     * as case labels in a switch, and an assignment anywhere changes the value every later reader
     * sees. Every arithmetic relation described below holds only while no field has been
     * reassigned. The root stub id and root view id sit on adjacent values, 2131297191 and
     * 2131297192, with the stub one below the view.
     */
    public static int rootStubId = 2131297191;
    public static int rootView = 2131297192;

    /**
     * Ids in this group are single values that no formula in this class connects. Checked case by
     * case, each is distinct from every other value in the file, including both numbered ranges
     * below, so no two field names share an id.
     */
    public static int relativeLayout = 2131297183;
    /**
     * deletedViewId (2131296528) and error_text_view (2131296555) both lie above the highest child
     * stub id 2131296493 and below glanceView at 2131296573. An id computed from either numbered
     * range therefore can never equal one of them.
     */
    public static int deletedViewId = 2131296528;
    /**
     * The check box ids occupy 2131296399 through 2131296401, with checkBox lowest, then the icon,
     * then the text. checked follows at 2131296403, just below the first child stub id 2131296404.
     */
    public static int checkBoxIcon = 2131296400;
    public static int checkBoxText = 2131296401;
    public static int checkBox = 2131296399;
    /**
     * The radio icon and radio text ids are adjacent, 2131297177 and 2131297178, with the icon one
     * below the text.
     */
    public static int radioIcon = 2131297177;
    public static int radioText = 2131297178;
    /**
     * checked (2131296403) and unchecked (2131297312) are far apart, so code must read both fields
     * and cannot derive one from the other by adding or subtracting a fixed amount.
     */
    public static int checked = 2131296403;
    public static int unchecked = 2131297312;
    /**
     * Stubs and their views use no shared offset: the root stub is one below its view, while
     * sizeViewStub (2131297237) is one above sizeView (2131297236) and glanceViewStub is one above
     * glanceView. Mapping any stub to its view therefore needs the named field.
     */
    public static int sizeViewStub = 2131297237;
    public static int sizeView = 2131297236;
    public static int error_text_view = 2131296555;
    /**
     * on (2131297150) is 4 above off (2131297146), so switching between the two needs both fields
     * rather than a plus or minus one step.
     */
    public static int on = 2131297150;
    public static int off = 2131297146;
    /**
     * The three switch ids are consecutive, 2131297268 through 2131297270, in the order text,
     * thumb, track.
     */
    public static int switchText = 2131297268;
    public static int switchThumb = 2131297269;
    public static int switchTrack = 2131297270;
    /**
     * Each child stub index n from 0 to 9 owns nine consecutive ids starting at 2131296404 + 9n.
     * Inside a block, values rise in alphabetical order of the two-part suffix: expand_expand,
     * expand_match, expand_wrap, match_expand, match_match, match_wrap, wrap_expand, wrap_match,
     * wrap_wrap. This is not the declaration order used here, so a suffix's offset is its
     * alphabetical position 0 to 8, not its position in the list.
     */
    public static int childStub0_match_match = 2131296408;
    /**
     * Worked example: match_wrap has alphabetical offset 5, so for index 0 its id is 2131296404 +
     * 0 + 5 = 2131296409.
     */
    public static int childStub0_match_wrap = 2131296409;
    /**
     * match_expand has offset 3, giving 2131296407. That is lower than match_match (2131296408)
     * even though it is declared after it.
     */
    public static int childStub0_match_expand = 2131296407;
    public static int childStub0_wrap_match = 2131296411;
    public static int childStub0_wrap_wrap = 2131296412;
    public static int childStub0_wrap_expand = 2131296410;
    /**
     * The three expand suffixes hold offsets 0 to 2, the bottom of each block, even though each
     * block declares them last.
     */
    public static int childStub0_expand_match = 2131296405;
    public static int childStub0_expand_wrap = 2131296406;
    /**
     * expand_expand has offset 0, so this value, 2131296404, is the base of block 0 and the
     * smallest child stub id in the file.
     */
    public static int childStub0_expand_expand = 2131296404;
    /**
     * Block 1 begins at 2131296404 + 9 = 2131296413, so match_match at offset 4 is 2131296413 + 4
     * = 2131296417.
     */
    public static int childStub1_match_match = 2131296417;
    public static int childStub1_match_wrap = 2131296418;
    public static int childStub1_match_expand = 2131296416;
    public static int childStub1_wrap_match = 2131296420;
    public static int childStub1_wrap_wrap = 2131296421;
    public static int childStub1_wrap_expand = 2131296419;
    public static int childStub1_expand_match = 2131296414;
    public static int childStub1_expand_wrap = 2131296415;
    public static int childStub1_expand_expand = 2131296413;
    /**
     * Block 2 begins at 2131296404 + 18 = 2131296422, so match_match is 2131296422 + 4 =
     * 2131296426.
     */
    public static int childStub2_match_match = 2131296426;
    public static int childStub2_match_wrap = 2131296427;
    public static int childStub2_match_expand = 2131296425;
    public static int childStub2_wrap_match = 2131296429;
    public static int childStub2_wrap_wrap = 2131296430;
    public static int childStub2_wrap_expand = 2131296428;
    public static int childStub2_expand_match = 2131296423;
    public static int childStub2_expand_wrap = 2131296424;
    public static int childStub2_expand_expand = 2131296422;
    /**
     * Traced for block 3: the base is 2131296404 + 27 = 2131296431, and wrap_match has offset 7,
     * giving 2131296438.
     */
    public static int childStub3_match_match = 2131296435;
    public static int childStub3_match_wrap = 2131296436;
    public static int childStub3_match_expand = 2131296434;
    public static int childStub3_wrap_match = 2131296438;
    public static int childStub3_wrap_wrap = 2131296439;
    public static int childStub3_wrap_expand = 2131296437;
    public static int childStub3_expand_match = 2131296432;
    public static int childStub3_expand_wrap = 2131296433;
    public static int childStub3_expand_expand = 2131296431;
    /**
     * Block 4 begins at 2131296404 + 36 = 2131296440, so match_expand at offset 3 is 2131296443.
     */
    public static int childStub4_match_match = 2131296444;
    public static int childStub4_match_wrap = 2131296445;
    public static int childStub4_match_expand = 2131296443;
    public static int childStub4_wrap_match = 2131296447;
    public static int childStub4_wrap_wrap = 2131296448;
    public static int childStub4_wrap_expand = 2131296446;
    public static int childStub4_expand_match = 2131296441;
    public static int childStub4_expand_wrap = 2131296442;
    public static int childStub4_expand_expand = 2131296440;
    /**
     * Block 5 begins at 2131296449. wrap_wrap at offset 8 is 2131296457, and block 6 starts at
     * 2131296458, so consecutive blocks touch with no gap and no overlap.
     */
    public static int childStub5_match_match = 2131296453;
    public static int childStub5_match_wrap = 2131296454;
    public static int childStub5_match_expand = 2131296452;
    public static int childStub5_wrap_match = 2131296456;
    public static int childStub5_wrap_wrap = 2131296457;
    public static int childStub5_wrap_expand = 2131296455;
    public static int childStub5_expand_match = 2131296450;
    public static int childStub5_expand_wrap = 2131296451;
    public static int childStub5_expand_expand = 2131296449;
    /**
     * Block 6 begins at 2131296404 + 54 = 2131296458, so wrap_expand at offset 6 is 2131296464.
     */
    public static int childStub6_match_match = 2131296462;
    public static int childStub6_match_wrap = 2131296463;
    public static int childStub6_match_expand = 2131296461;
    public static int childStub6_wrap_match = 2131296465;
    public static int childStub6_wrap_wrap = 2131296466;
    public static int childStub6_wrap_expand = 2131296464;
    public static int childStub6_expand_match = 2131296459;
    public static int childStub6_expand_wrap = 2131296460;
    public static int childStub6_expand_expand = 2131296458;
    /**
     * Block 7 begins at 2131296404 + 63 = 2131296467, so expand_wrap at offset 2 is 2131296469.
     */
    public static int childStub7_match_match = 2131296471;
    public static int childStub7_match_wrap = 2131296472;
    public static int childStub7_match_expand = 2131296470;
    public static int childStub7_wrap_match = 2131296474;
    public static int childStub7_wrap_wrap = 2131296475;
    public static int childStub7_wrap_expand = 2131296473;
    public static int childStub7_expand_match = 2131296468;
    public static int childStub7_expand_wrap = 2131296469;
    public static int childStub7_expand_expand = 2131296467;
    /**
     * Block 8 begins at 2131296404 + 72 = 2131296476, so match_wrap at offset 5 is 2131296481.
     */
    public static int childStub8_match_match = 2131296480;
    public static int childStub8_match_wrap = 2131296481;
    public static int childStub8_match_expand = 2131296479;
    public static int childStub8_wrap_match = 2131296483;
    public static int childStub8_wrap_wrap = 2131296484;
    public static int childStub8_wrap_expand = 2131296482;
    public static int childStub8_expand_match = 2131296477;
    public static int childStub8_expand_wrap = 2131296478;
    public static int childStub8_expand_expand = 2131296476;
    /**
     * Block 9 begins at 2131296404 + 81 = 2131296485 and ends at wrap_wrap, 2131296493. The ten
     * blocks together cover exactly the 90 values from 2131296404 to 2131296493.
     */
    public static int childStub9_match_match = 2131296489;
    public static int childStub9_match_wrap = 2131296490;
    public static int childStub9_match_expand = 2131296488;
    public static int childStub9_wrap_match = 2131296492;
    public static int childStub9_wrap_wrap = 2131296493;
    public static int childStub9_wrap_expand = 2131296491;
    public static int childStub9_expand_match = 2131296486;
    public static int childStub9_expand_wrap = 2131296487;
    /**
     * Reverse mapping for a value v in 2131296404..2131296493: (v - 2131296404) / 9 gives the
     * index and the remainder gives the suffix offset. For example, 2131296438 gives 34, so the
     * index is 3 and the offset is 7, which is wrap_match.
     */
    public static int childStub9_expand_expand = 2131296485;

    /**
     * glanceView (2131296573) and glanceViewStub (2131296574) sit directly below
     * glance_view_id_000. Together with the numbered ids they form one unbroken run from
     * 2131296573 to 2131297074.
     */
    public static int glanceView = 2131296573;
    public static int glanceViewStub = 2131296574;
    /**
     * glance_view_id_k equals 2131296575 + k for k from 0 to 499, where the three-digit suffix is
     * k padded with zeros. The reverse is k = v - 2131296575, and a value belongs to this group
     * exactly when 2131296575 <= v <= 2131297074.
     */
    public static int glance_view_id_000 = 2131296575;
    public static int glance_view_id_001 = 2131296576;
    public static int glance_view_id_002 = 2131296577;
    public static int glance_view_id_003 = 2131296578;
    public static int glance_view_id_004 = 2131296579;
    public static int glance_view_id_005 = 2131296580;
    public static int glance_view_id_006 = 2131296581;
    public static int glance_view_id_007 = 2131296582;
    public static int glance_view_id_008 = 2131296583;
    public static int glance_view_id_009 = 2131296584;
    public static int glance_view_id_010 = 2131296585;
    public static int glance_view_id_011 = 2131296586;
    public static int glance_view_id_012 = 2131296587;
    public static int glance_view_id_013 = 2131296588;
    public static int glance_view_id_014 = 2131296589;
    public static int glance_view_id_015 = 2131296590;
    public static int glance_view_id_016 = 2131296591;
    public static int glance_view_id_017 = 2131296592;
    public static int glance_view_id_018 = 2131296593;
    public static int glance_view_id_019 = 2131296594;
    public static int glance_view_id_020 = 2131296595;
    public static int glance_view_id_021 = 2131296596;
    public static int glance_view_id_022 = 2131296597;
    public static int glance_view_id_023 = 2131296598;
    public static int glance_view_id_024 = 2131296599;
    /**
     * Checking the formula at k = 25 gives 2131296575 + 25 = 2131296600, the value declared on the
     * next line.
     */
    public static int glance_view_id_025 = 2131296600;
    public static int glance_view_id_026 = 2131296601;
    public static int glance_view_id_027 = 2131296602;
    public static int glance_view_id_028 = 2131296603;
    public static int glance_view_id_029 = 2131296604;
    public static int glance_view_id_030 = 2131296605;
    public static int glance_view_id_031 = 2131296606;
    public static int glance_view_id_032 = 2131296607;
    public static int glance_view_id_033 = 2131296608;
    public static int glance_view_id_034 = 2131296609;
    public static int glance_view_id_035 = 2131296610;
    public static int glance_view_id_036 = 2131296611;
    public static int glance_view_id_037 = 2131296612;
    public static int glance_view_id_038 = 2131296613;
    public static int glance_view_id_039 = 2131296614;
    public static int glance_view_id_040 = 2131296615;
    public static int glance_view_id_041 = 2131296616;
    public static int glance_view_id_042 = 2131296617;
    public static int glance_view_id_043 = 2131296618;
    public static int glance_view_id_044 = 2131296619;
    public static int glance_view_id_045 = 2131296620;
    public static int glance_view_id_046 = 2131296621;
    public static int glance_view_id_047 = 2131296622;
    public static int glance_view_id_048 = 2131296623;
    public static int glance_view_id_049 = 2131296624;
    /**
     * At k = 50 the formula gives 2131296625. Because these fields are declared in rising value
     * order, an array filled in declaration order is already sorted and can be binary-searched.
     * The child stub fields above do not have this property.
     */
    public static int glance_view_id_050 = 2131296625;
    public static int glance_view_id_051 = 2131296626;
    public static int glance_view_id_052 = 2131296627;
    public static int glance_view_id_053 = 2131296628;
    public static int glance_view_id_054 = 2131296629;
    public static int glance_view_id_055 = 2131296630;
    public static int glance_view_id_056 = 2131296631;
    public static int glance_view_id_057 = 2131296632;
    public static int glance_view_id_058 = 2131296633;
    public static int glance_view_id_059 = 2131296634;
    public static int glance_view_id_060 = 2131296635;
    public static int glance_view_id_061 = 2131296636;
    public static int glance_view_id_062 = 2131296637;
    public static int glance_view_id_063 = 2131296638;
    public static int glance_view_id_064 = 2131296639;
    public static int glance_view_id_065 = 2131296640;
    public static int glance_view_id_066 = 2131296641;
    public static int glance_view_id_067 = 2131296642;
    public static int glance_view_id_068 = 2131296643;
    public static int glance_view_id_069 = 2131296644;
    public static int glance_view_id_070 = 2131296645;
    public static int glance_view_id_071 = 2131296646;
    public static int glance_view_id_072 = 2131296647;
    public static int glance_view_id_073 = 2131296648;
    public static int glance_view_id_074 = 2131296649;
    public static int glance_view_id_075 = 2131296650;
    public static int glance_view_id_076 = 2131296651;
    public static int glance_view_id_077 = 2131296652;
    public static int glance_view_id_078 = 2131296653;
    public static int glance_view_id_079 = 2131296654;
    public static int glance_view_id_080 = 2131296655;
    public static int glance_view_id_081 = 2131296656;
    public static int glance_view_id_082 = 2131296657;
    public static int glance_view_id_083 = 2131296658;
    public static int glance_view_id_084 = 2131296659;
    public static int glance_view_id_085 = 2131296660;
    public static int glance_view_id_086 = 2131296661;
    public static int glance_view_id_087 = 2131296662;
    public static int glance_view_id_088 = 2131296663;
    public static int glance_view_id_089 = 2131296664;
    public static int glance_view_id_090 = 2131296665;
    public static int glance_view_id_091 = 2131296666;
    public static int glance_view_id_092 = 2131296667;
    public static int glance_view_id_093 = 2131296668;
    public static int glance_view_id_094 = 2131296669;
    public static int glance_view_id_095 = 2131296670;
    public static int glance_view_id_096 = 2131296671;
    public static int glance_view_id_097 = 2131296672;
    public static int glance_view_id_098 = 2131296673;
    public static int glance_view_id_099 = 2131296674;
    /**
     * At k = 100 the id is 2131296675. Adding an index this size or larger to the base stays far
     * below Integer.MAX_VALUE (2147483647), so int arithmetic here cannot overflow.
     */
    public static int glance_view_id_100 = 2131296675;
    public static int glance_view_id_101 = 2131296676;
    public static int glance_view_id_102 = 2131296677;
    public static int glance_view_id_103 = 2131296678;
    public static int glance_view_id_104 = 2131296679;
    public static int glance_view_id_105 = 2131296680;
    public static int glance_view_id_106 = 2131296681;
    public static int glance_view_id_107 = 2131296682;
    public static int glance_view_id_108 = 2131296683;
    public static int glance_view_id_109 = 2131296684;
    public static int glance_view_id_110 = 2131296685;
    public static int glance_view_id_111 = 2131296686;
    public static int glance_view_id_112 = 2131296687;
    public static int glance_view_id_113 = 2131296688;
    public static int glance_view_id_114 = 2131296689;
    public static int glance_view_id_115 = 2131296690;
    public static int glance_view_id_116 = 2131296691;
    public static int glance_view_id_117 = 2131296692;
    public static int glance_view_id_118 = 2131296693;
    public static int glance_view_id_119 = 2131296694;
    public static int glance_view_id_120 = 2131296695;
    public static int glance_view_id_121 = 2131296696;
    public static int glance_view_id_122 = 2131296697;
    public static int glance_view_id_123 = 2131296698;
    public static int glance_view_id_124 = 2131296699;
    public static int glance_view_id_125 = 2131296700;
    public static int glance_view_id_126 = 2131296701;
    public static int glance_view_id_127 = 2131296702;
    public static int glance_view_id_128 = 2131296703;
    public static int glance_view_id_129 = 2131296704;
    public static int glance_view_id_130 = 2131296705;
    public static int glance_view_id_131 = 2131296706;
    public static int glance_view_id_132 = 2131296707;
    public static int glance_view_id_133 = 2131296708;
    public static int glance_view_id_134 = 2131296709;
    public static int glance_view_id_135 = 2131296710;
    public static int glance_view_id_136 = 2131296711;
    public static int glance_view_id_137 = 2131296712;
    public static int glance_view_id_138 = 2131296713;
    public static int glance_view_id_139 = 2131296714;
    public static int glance_view_id_140 = 2131296715;
    public static int glance_view_id_141 = 2131296716;
    public static int glance_view_id_142 = 2131296717;
    public static int glance_view_id_143 = 2131296718;
    public static int glance_view_id_144 = 2131296719;
    public static int glance_view_id_145 = 2131296720;
    public static int glance_view_id_146 = 2131296721;
    public static int glance_view_id_147 = 2131296722;
    public static int glance_view_id_148 = 2131296723;
    public static int glance_view_id_149 = 2131296724;
    /**
     * At k = 150 the id is 2131296725. Subtracting the base from this value returns 150, which
     * confirms the round trip between index and id.
     */
    public static int glance_view_id_150 = 2131296725;
    public static int glance_view_id_151 = 2131296726;
    public static int glance_view_id_152 = 2131296727;
    public static int glance_view_id_153 = 2131296728;
    public static int glance_view_id_154 = 2131296729;
    public static int glance_view_id_155 = 2131296730;
    public static int glance_view_id_156 = 2131296731;
    public static int glance_view_id_157 = 2131296732;
    public static int glance_view_id_158 = 2131296733;
    public static int glance_view_id_159 = 2131296734;
    public static int glance_view_id_160 = 2131296735;
    public static int glance_view_id_161 = 2131296736;
    public static int glance_view_id_162 = 2131296737;
    public static int glance_view_id_163 = 2131296738;
    public static int glance_view_id_164 = 2131296739;
    public static int glance_view_id_165 = 2131296740;
    public static int glance_view_id_166 = 2131296741;
    public static int glance_view_id_167 = 2131296742;
    public static int glance_view_id_168 = 2131296743;
    public static int glance_view_id_169 = 2131296744;
    public static int glance_view_id_170 = 2131296745;
    public static int glance_view_id_171 = 2131296746;
    public static int glance_view_id_172 = 2131296747;
    public static int glance_view_id_173 = 2131296748;
    public static int glance_view_id_174 = 2131296749;
    public static int glance_view_id_175 = 2131296750;
    public static int glance_view_id_176 = 2131296751;
    public static int glance_view_id_177 = 2131296752;
    public static int glance_view_id_178 = 2131296753;
    public static int glance_view_id_179 = 2131296754;
    public static int glance_view_id_180 = 2131296755;
    public static int glance_view_id_181 = 2131296756;
    public static int glance_view_id_182 = 2131296757;
    public static int glance_view_id_183 = 2131296758;
    public static int glance_view_id_184 = 2131296759;
    public static int glance_view_id_185 = 2131296760;
    public static int glance_view_id_186 = 2131296761;
    public static int glance_view_id_187 = 2131296762;
    public static int glance_view_id_188 = 2131296763;
    public static int glance_view_id_189 = 2131296764;
    public static int glance_view_id_190 = 2131296765;
    public static int glance_view_id_191 = 2131296766;
    public static int glance_view_id_192 = 2131296767;
    public static int glance_view_id_193 = 2131296768;
    public static int glance_view_id_194 = 2131296769;
    public static int glance_view_id_195 = 2131296770;
    public static int glance_view_id_196 = 2131296771;
    public static int glance_view_id_197 = 2131296772;
    public static int glance_view_id_198 = 2131296773;
    public static int glance_view_id_199 = 2131296774;
    /**
     * At k = 200 the id is 2131296775, the start of the second half-thousand of the run.
     */
    public static int glance_view_id_200 = 2131296775;
    public static int glance_view_id_201 = 2131296776;
    public static int glance_view_id_202 = 2131296777;
    public static int glance_view_id_203 = 2131296778;
    public static int glance_view_id_204 = 2131296779;
    public static int glance_view_id_205 = 2131296780;
    public static int glance_view_id_206 = 2131296781;
    public static int glance_view_id_207 = 2131296782;
    public static int glance_view_id_208 = 2131296783;
    public static int glance_view_id_209 = 2131296784;
    public static int glance_view_id_210 = 2131296785;
    public static int glance_view_id_211 = 2131296786;
    public static int glance_view_id_212 = 2131296787;
    public static int glance_view_id_213 = 2131296788;
    public static int glance_view_id_214 = 2131296789;
    public static int glance_view_id_215 = 2131296790;
    public static int glance_view_id_216 = 2131296791;
    public static int glance_view_id_217 = 2131296792;
    public static int glance_view_id_218 = 2131296793;
    public static int glance_view_id_219 = 2131296794;
    public static int glance_view_id_220 = 2131296795;
    public static int glance_view_id_221 = 2131296796;
    public static int glance_view_id_222 = 2131296797;
    public static int glance_view_id_223 = 2131296798;
    public static int glance_view_id_224 = 2131296799;
    public static int glance_view_id_225 = 2131296800;
    public static int glance_view_id_226 = 2131296801;
    public static int glance_view_id_227 = 2131296802;
    public static int glance_view_id_228 = 2131296803;
    public static int glance_view_id_229 = 2131296804;
    public static int glance_view_id_230 = 2131296805;
    public static int glance_view_id_231 = 2131296806;
    public static int glance_view_id_232 = 2131296807;
    public static int glance_view_id_233 = 2131296808;
    public static int glance_view_id_234 = 2131296809;
    public static int glance_view_id_235 = 2131296810;
    public static int glance_view_id_236 = 2131296811;
    public static int glance_view_id_237 = 2131296812;
    public static int glance_view_id_238 = 2131296813;
    public static int glance_view_id_239 = 2131296814;
    public static int glance_view_id_240 = 2131296815;
    public static int glance_view_id_241 = 2131296816;
    public static int glance_view_id_242 = 2131296817;
    public static int glance_view_id_243 = 2131296818;
    public static int glance_view_id_244 = 2131296819;
    public static int glance_view_id_245 = 2131296820;
    public static int glance_view_id_246 = 2131296821;
    public static int glance_view_id_247 = 2131296822;
    public static int glance_view_id_248 = 2131296823;
    public static int glance_view_id_249 = 2131296824;
    /**
     * At k = 250, halfway through the 500 numbered ids, the formula gives 2131296825.
     */
    public static int glance_view_id_250 = 2131296825;
    public static int glance_view_id_251 = 2131296826;
    public static int glance_view_id_252 = 2131296827;
    public static int glance_view_id_253 = 2131296828;
    public static int glance_view_id_254 = 2131296829;
    public static int glance_view_id_255 = 2131296830;
    public static int glance_view_id_256 = 2131296831;
    public static int glance_view_id_257 = 2131296832;
    public static int glance_view_id_258 = 2131296833;
    public static int glance_view_id_259 = 2131296834;
    public static int glance_view_id_260 = 2131296835;
    public static int glance_view_id_261 = 2131296836;
    public static int glance_view_id_262 = 2131296837;
    public static int glance_view_id_263 = 2131296838;
    public static int glance_view_id_264 = 2131296839;
    public static int glance_view_id_265 = 2131296840;
    public static int glance_view_id_266 = 2131296841;
    public static int glance_view_id_267 = 2131296842;
    public static int glance_view_id_268 = 2131296843;
    public static int glance_view_id_269 = 2131296844;
    public static int glance_view_id_270 = 2131296845;
    public static int glance_view_id_271 = 2131296846;
    public static int glance_view_id_272 = 2131296847;
    public static int glance_view_id_273 = 2131296848;
    public static int glance_view_id_274 = 2131296849;
    public static int glance_view_id_275 = 2131296850;
    public static int glance_view_id_276 = 2131296851;
    public static int glance_view_id_277 = 2131296852;
    public static int glance_view_id_278 = 2131296853;
    public static int glance_view_id_279 = 2131296854;
    public static int glance_view_id_280 = 2131296855;
    public static int glance_view_id_281 = 2131296856;
    public static int glance_view_id_282 = 2131296857;
    public static int glance_view_id_283 = 2131296858;
    public static int glance_view_id_284 = 2131296859;
    public static int glance_view_id_285 = 2131296860;
    public static int glance_view_id_286 = 2131296861;
    public static int glance_view_id_287 = 2131296862;
    public static int glance_view_id_288 = 2131296863;
    public static int glance_view_id_289 = 2131296864;
    public static int glance_view_id_290 = 2131296865;
    public static int glance_view_id_291 = 2131296866;
    public static int glance_view_id_292 = 2131296867;
    public static int glance_view_id_293 = 2131296868;
    public static int glance_view_id_294 = 2131296869;
    public static int glance_view_id_295 = 2131296870;
    public static int glance_view_id_296 = 2131296871;
    public static int glance_view_id_297 = 2131296872;
    public static int glance_view_id_298 = 2131296873;
    public static int glance_view_id_299 = 2131296874;
    /**
     * At k = 300 the id is 2131296875. Code that looks up an id by its suffix can use the formula
     * instead of reading this field, as long as no field in the run has been reassigned.
     */
    public static int glance_view_id_300 = 2131296875;
    public static int glance_view_id_301 = 2131296876;
    public static int glance_view_id_302 = 2131296877;
    public static int glance_view_id_303 = 2131296878;
    public static int glance_view_id_304 = 2131296879;
    public static int glance_view_id_305 = 2131296880;
    public static int glance_view_id_306 = 2131296881;
    public static int glance_view_id_307 = 2131296882;
    public static int glance_view_id_308 = 2131296883;
    public static int glance_view_id_309 = 2131296884;
    public static int glance_view_id_310 = 2131296885;
    public static int glance_view_id_311 = 2131296886;
    public static int glance_view_id_312 = 2131296887;
    public static int glance_view_id_313 = 2131296888;
    public static int glance_view_id_314 = 2131296889;
    public static int glance_view_id_315 = 2131296890;
    public static int glance_view_id_316 = 2131296891;
    public static int glance_view_id_317 = 2131296892;
    public static int glance_view_id_318 = 2131296893;
    public static int glance_view_id_319 = 2131296894;
    public static int glance_view_id_320 = 2131296895;
    public static int glance_view_id_321 = 2131296896;
    public static int glance_view_id_322 = 2131296897;
    public static int glance_view_id_323 = 2131296898;
    public static int glance_view_id_324 = 2131296899;
    public static int glance_view_id_325 = 2131296900;
    public static int glance_view_id_326 = 2131296901;
    public static int glance_view_id_327 = 2131296902;
    public static int glance_view_id_328 = 2131296903;
    public static int glance_view_id_329 = 2131296904;
    public static int glance_view_id_330 = 2131296905;
    public static int glance_view_id_331 = 2131296906;
    public static int glance_view_id_332 = 2131296907;
    public static int glance_view_id_333 = 2131296908;
    public static int glance_view_id_334 = 2131296909;
    public static int glance_view_id_335 = 2131296910;
    public static int glance_view_id_336 = 2131296911;
    public static int glance_view_id_337 = 2131296912;
    public static int glance_view_id_338 = 2131296913;
    public static int glance_view_id_339 = 2131296914;
    public static int glance_view_id_340 = 2131296915;
    public static int glance_view_id_341 = 2131296916;
    public static int glance_view_id_342 = 2131296917;
    public static int glance_view_id_343 = 2131296918;
    public static int glance_view_id_344 = 2131296919;
    public static int glance_view_id_345 = 2131296920;
    public static int glance_view_id_346 = 2131296921;
    public static int glance_view_id_347 = 2131296922;
    public static int glance_view_id_348 = 2131296923;
    public static int glance_view_id_349 = 2131296924;
    /**
     * At k = 350 the id is 2131296925. It is still below the lowest single id outside this group
     * above 2131296574, which is on at 2131297150.
     */
    public static int glance_view_id_350 = 2131296925;
    public static int glance_view_id_351 = 2131296926;
    public static int glance_view_id_352 = 2131296927;
    public static int glance_view_id_353 = 2131296928;
    public static int glance_view_id_354 = 2131296929;
    public static int glance_view_id_355 = 2131296930;
    public static int glance_view_id_356 = 2131296931;
    public static int glance_view_id_357 = 2131296932;
    public static int glance_view_id_358 = 2131296933;
    public static int glance_view_id_359 = 2131296934;
    public static int glance_view_id_360 = 2131296935;
    public static int glance_view_id_361 = 2131296936;
    public static int glance_view_id_362 = 2131296937;
    public static int glance_view_id_363 = 2131296938;
    public static int glance_view_id_364 = 2131296939;
    public static int glance_view_id_365 = 2131296940;
    public static int glance_view_id_366 = 2131296941;
    public static int glance_view_id_367 = 2131296942;
    public static int glance_view_id_368 = 2131296943;
    public static int glance_view_id_369 = 2131296944;
    public static int glance_view_id_370 = 2131296945;
    public static int glance_view_id_371 = 2131296946;
    public static int glance_view_id_372 = 2131296947;
    public static int glance_view_id_373 = 2131296948;
    public static int glance_view_id_374 = 2131296949;
    public static int glance_view_id_375 = 2131296950;
    public static int glance_view_id_376 = 2131296951;
    public static int glance_view_id_377 = 2131296952;
    public static int glance_view_id_378 = 2131296953;
    public static int glance_view_id_379 = 2131296954;
    public static int glance_view_id_380 = 2131296955;
    public static int glance_view_id_381 = 2131296956;
    public static int glance_view_id_382 = 2131296957;
    public static int glance_view_id_383 = 2131296958;
    public static int glance_view_id_384 = 2131296959;
    public static int glance_view_id_385 = 2131296960;
    public static int glance_view_id_386 = 2131296961;
    public static int glance_view_id_387 = 2131296962;
    public static int glance_view_id_388 = 2131296963;
    public static int glance_view_id_389 = 2131296964;
    public static int glance_view_id_390 = 2131296965;
    public static int glance_view_id_391 = 2131296966;
    public static int glance_view_id_392 = 2131296967;
    public static int glance_view_id_393 = 2131296968;
    public static int glance_view_id_394 = 2131296969;
    public static int glance_view_id_395 = 2131296970;
    public static int glance_view_id_396 = 2131296971;
    public static int glance_view_id_397 = 2131296972;
    public static int glance_view_id_398 = 2131296973;
    public static int glance_view_id_399 = 2131296974;
    /**
     * At k = 400 the id is 2131296975.
     */
    public static int glance_view_id_400 = 2131296975;
    public static int glance_view_id_401 = 2131296976;
    public static int glance_view_id_402 = 2131296977;
    public static int glance_view_id_403 = 2131296978;
    public static int glance_view_id_404 = 2131296979;
    public static int glance_view_id_405 = 2131296980;
    public static int glance_view_id_406 = 2131296981;
    public static int glance_view_id_407 = 2131296982;
    public static int glance_view_id_408 = 2131296983;
    public static int glance_view_id_409 = 2131296984;
    public static int glance_view_id_410 = 2131296985;
    public static int glance_view_id_411 = 2131296986;
    public static int glance_view_id_412 = 2131296987;
    public static int glance_view_id_413 = 2131296988;
    public static int glance_view_id_414 = 2131296989;
    public static int glance_view_id_415 = 2131296990;
    public static int glance_view_id_416 = 2131296991;
    public static int glance_view_id_417 = 2131296992;
    public static int glance_view_id_418 = 2131296993;
    public static int glance_view_id_419 = 2131296994;
    public static int glance_view_id_420 = 2131296995;
    public static int glance_view_id_421 = 2131296996;
    public static int glance_view_id_422 = 2131296997;
    public static int glance_view_id_423 = 2131296998;
    public static int glance_view_id_424 = 2131296999;
    /**
     * At k = 425 the value reaches 2131297000. The suffix digits and the low digits of the value
     * do not line up, so an id must come from the formula or the field, never from matching
     * digits.
     */
    public static int glance_view_id_425 = 2131297000;
    public static int glance_view_id_426 = 2131297001;
    public static int glance_view_id_427 = 2131297002;
    public static int glance_view_id_428 = 2131297003;
    public static int glance_view_id_429 = 2131297004;
    public static int glance_view_id_430 = 2131297005;
    public static int glance_view_id_431 = 2131297006;
    public static int glance_view_id_432 = 2131297007;
    public static int glance_view_id_433 = 2131297008;
    public static int glance_view_id_434 = 2131297009;
    public static int glance_view_id_435 = 2131297010;
    public static int glance_view_id_436 = 2131297011;
    public static int glance_view_id_437 = 2131297012;
    public static int glance_view_id_438 = 2131297013;
    public static int glance_view_id_439 = 2131297014;
    public static int glance_view_id_440 = 2131297015;
    public static int glance_view_id_441 = 2131297016;
    public static int glance_view_id_442 = 2131297017;
    public static int glance_view_id_443 = 2131297018;
    public static int glance_view_id_444 = 2131297019;
    public static int glance_view_id_445 = 2131297020;
    public static int glance_view_id_446 = 2131297021;
    public static int glance_view_id_447 = 2131297022;
    public static int glance_view_id_448 = 2131297023;
    public static int glance_view_id_449 = 2131297024;
    /**
     * At k = 450 the id is 2131297025.
     */
    public static int glance_view_id_450 = 2131297025;
    public static int glance_view_id_451 = 2131297026;
    public static int glance_view_id_452 = 2131297027;
    public static int glance_view_id_453 = 2131297028;
    public static int glance_view_id_454 = 2131297029;
    public static int glance_view_id_455 = 2131297030;
    public static int glance_view_id_456 = 2131297031;
    public static int glance_view_id_457 = 2131297032;
    public static int glance_view_id_458 = 2131297033;
    public static int glance_view_id_459 = 2131297034;
    public static int glance_view_id_460 = 2131297035;
    public static int glance_view_id_461 = 2131297036;
    public static int glance_view_id_462 = 2131297037;
    public static int glance_view_id_463 = 2131297038;
    public static int glance_view_id_464 = 2131297039;
    public static int glance_view_id_465 = 2131297040;
    public static int glance_view_id_466 = 2131297041;
    public static int glance_view_id_467 = 2131297042;
    public static int glance_view_id_468 = 2131297043;
    public static int glance_view_id_469 = 2131297044;
    public static int glance_view_id_470 = 2131297045;
    public static int glance_view_id_471 = 2131297046;
    public static int glance_view_id_472 = 2131297047;
    public static int glance_view_id_473 = 2131297048;
    public static int glance_view_id_474 = 2131297049;
    public static int glance_view_id_475 = 2131297050;
    public static int glance_view_id_476 = 2131297051;
    public static int glance_view_id_477 = 2131297052;
    public static int glance_view_id_478 = 2131297053;
    public static int glance_view_id_479 = 2131297054;
    public static int glance_view_id_480 = 2131297055;
    public static int glance_view_id_481 = 2131297056;
    public static int glance_view_id_482 = 2131297057;
    public static int glance_view_id_483 = 2131297058;
    public static int glance_view_id_484 = 2131297059;
    public static int glance_view_id_485 = 2131297060;
    public static int glance_view_id_486 = 2131297061;
    public static int glance_view_id_487 = 2131297062;
    public static int glance_view_id_488 = 2131297063;
    public static int glance_view_id_489 = 2131297064;
    public static int glance_view_id_490 = 2131297065;
    public static int glance_view_id_491 = 2131297066;
    public static int glance_view_id_492 = 2131297067;
    public static int glance_view_id_493 = 2131297068;
    public static int glance_view_id_494 = 2131297069;
    public static int glance_view_id_495 = 2131297070;
    public static int glance_view_id_496 = 2131297071;
    public static int glance_view_id_497 = 2131297072;
    public static int glance_view_id_498 = 2131297073;
    /**
     * The last numbered id, k = 499, is 2131297074 and is the top of the run. The next declared
     * value above it is off at 2131297146, so nothing else in this class falls inside the glance
     * range.
     */
    public static int glance_view_id_499 = 2131297074;

}
