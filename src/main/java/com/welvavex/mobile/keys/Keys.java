/*
 * Maps raw device key codes to the application's abstract actions. Numbered ACTION_ constants name
 * the actions, and mutable KeyDetails singletons hold the current code for each physical key;
 * performsAction compares an incoming code against those singletons to decide whether it triggers
 * a given action. remapKeys records a device identifier string, rewrites selected singletons'
 * codes for that identifier, then calls loadKeycodesFromConfigManager so stored settings win over
 * the built-in table. The static initializer runs remapKeys with an empty identifier, so the class
 * starts with its default codes plus any stored overrides, and all of this state is static and
 * shared by every caller.
 */
package com.welvavex.mobile.keys;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;

/**
 * All members are static and the class is used without instances, so every caller sees one shared
 * mapping.
 */
public class Keys {
		/**
		 * Action identifiers are plain ints passed as the first argument to performsAction and
		 * matched there with == in an else-if chain, so each must stay distinct or an earlier
		 * branch would shadow a later one. The values run 1 to 42, then 57 to 60.
		 */
		public static final int ACTION_BACK = 17;
		public static final int ACTION_CENTER = 11;
		public static final int ACTION_COMPASS_MARK_POINT = 42;
		public static final int ACTION_CUSTOM_0 = 26;
		public static final int ACTION_CUSTOM_1 = 27;
		public static final int ACTION_CUSTOM_2 = 28;
		public static final int ACTION_CUSTOM_3 = 29;
		public static final int ACTION_CUSTOM_4 = 30;
		public static final int ACTION_CUSTOM_5 = 31;
		public static final int ACTION_CUSTOM_6 = 32;
		public static final int ACTION_CUSTOM_7 = 33;
		public static final int ACTION_CUSTOM_8 = 34;
		public static final int ACTION_CUSTOM_9 = 35;
		public static final int ACTION_CUSTOM_E = 39;
		public static final int ACTION_CUSTOM_N = 36;
		public static final int ACTION_CUSTOM_POUND = 59;
		public static final int ACTION_CUSTOM_S = 37;
		public static final int ACTION_CUSTOM_STAR = 60;
		public static final int ACTION_CUSTOM_W = 38;
		public static final int ACTION_FULLSCREEN = 22;
		public static final int ACTION_HELP = 16;
		public static final int ACTION_MAP_AERIAL = 18;
		public static final int ACTION_MAP_MARINE = 19;
		public static final int ACTION_MAP_MARK_POINT = 6;
		public static final int ACTION_MAP_STREET = 20;
		public static final int ACTION_MAP_TOPO = 21;
		public static final int ACTION_MAP_TYPE_DOWN = 3;
		public static final int ACTION_MAP_TYPE_UP = 4;
		public static final int ACTION_NEXT_WAYPOINT = 24;
		public static final int ACTION_PAN_DOWN = 14;
		public static final int ACTION_PAN_DOWN_LEFT = 13;
		public static final int ACTION_PAN_DOWN_RIGHT = 15;
		public static final int ACTION_PAN_LEFT = 10;
		public static final int ACTION_PAN_RIGHT = 12;
		public static final int ACTION_PAN_UP = 8;
		public static final int ACTION_PAN_UP_LEFT = 7;
		public static final int ACTION_PAN_UP_RIGHT = 9;
		public static final int ACTION_PREV_WAYPOINT = 23;
		public static final int ACTION_RECORD_MEDIA = 5;
		public static final int ACTION_SELECT = 25;
		public static final int ACTION_SHIFT = 57;
		public static final int ACTION_SPACE = 58;
		public static final int ACTION_TAB_BACKWARDS = 41;
		public static final int ACTION_TAB_FORWARD = 40;
		public static final int ACTION_ZOOM_IN = 1;
		public static final int ACTION_ZOOM_OUT = 2;
        
        /**
         * Lower bound of the synthetic codes handed out by getNonexistentKeyCode and recognised by
         * isNonexistentKeyCode.
         */
        private static final int INITIAL_NONEXISTENT_KEY_CODE = 65534;
        
        /**
         * Next synthetic code to hand out. It must be declared before KEY_CODE_BACK and the other
         * fields whose initializers call getNonexistentKeyCode, because static initializers run in
         * source order; declared later, those keys would get 0, 1 and 2 and the counter would then
         * be reset to 65534.
         */
        private static int nextNonexistentKeyCode = INITIAL_NONEXISTENT_KEY_CODE;

		/**
		 * Pairs a mutable key code with a display name. Instances are shared singletons whose
		 * keyCode is rewritten in place by remapKeys and loadKeycodesFromConfigManager, so any
		 * code holding a reference sees the change; name is never rewritten here.
		 */
		public static class KeyDetails {
				public int keyCode;
				public String name;

				public KeyDetails(int keyCode, String name) {
						this.keyCode = keyCode;
						this.name = name;
				}
		};

		public static KeyDetails KEY_CODE_MENU;
		/**
		 * Character-keyed entries use the character's UTF-16 value as the code, e.g. ',' is 44 and
		 * 'A' is 65, and performsAction compares incoming codes against these values.
		 */
		public static KeyDetails KEY_CODE_COMMA = new KeyDetails((int) ',', ",");
		public static KeyDetails KEY_CODE_FULLSTOP = new KeyDetails((int) '.', ".");

		public static KeyDetails KEY_CODE_UPPER_A = new KeyDetails((int) 'A', "A");
		public static KeyDetails KEY_CODE_UPPER_B = new KeyDetails((int) 'B', "B");
		public static KeyDetails KEY_CODE_UPPER_C = new KeyDetails((int) 'C', "C");
		public static KeyDetails KEY_CODE_UPPER_D = new KeyDetails((int) 'D', "D");
		public static KeyDetails KEY_CODE_UPPER_E = new KeyDetails((int) 'E', "E");
		public static KeyDetails KEY_CODE_UPPER_F = new KeyDetails((int) 'F', "F");
		public static KeyDetails KEY_CODE_UPPER_G = new KeyDetails((int) 'G', "G");
		public static KeyDetails KEY_CODE_UPPER_H = new KeyDetails((int) 'H', "H");
		public static KeyDetails KEY_CODE_UPPER_I = new KeyDetails((int) 'I', "I");
		public static KeyDetails KEY_CODE_UPPER_J = new KeyDetails((int) 'J', "J");
		public static KeyDetails KEY_CODE_UPPER_K = new KeyDetails((int) 'K', "K");
		public static KeyDetails KEY_CODE_UPPER_L = new KeyDetails((int) 'L', "L");
		public static KeyDetails KEY_CODE_UPPER_M = new KeyDetails((int) 'M', "M");
		public static KeyDetails KEY_CODE_UPPER_N = new KeyDetails((int) 'N', "N");
		public static KeyDetails KEY_CODE_UPPER_O = new KeyDetails((int) 'O', "O");
		public static KeyDetails KEY_CODE_UPPER_P = new KeyDetails((int) 'P', "P");
		public static KeyDetails KEY_CODE_UPPER_Q = new KeyDetails((int) 'Q', "Q");
		public static KeyDetails KEY_CODE_UPPER_R = new KeyDetails((int) 'R', "R");
		public static KeyDetails KEY_CODE_UPPER_S = new KeyDetails((int) 'S', "S");
		public static KeyDetails KEY_CODE_UPPER_T = new KeyDetails((int) 'T', "T");
		public static KeyDetails KEY_CODE_UPPER_U = new KeyDetails((int) 'U', "U");
		public static KeyDetails KEY_CODE_UPPER_V = new KeyDetails((int) 'V', "V");
		public static KeyDetails KEY_CODE_UPPER_W = new KeyDetails((int) 'W', "W");
		public static KeyDetails KEY_CODE_UPPER_X = new KeyDetails((int) 'X', "X");
		public static KeyDetails KEY_CODE_UPPER_Y = new KeyDetails((int) 'Y', "Y");
		public static KeyDetails KEY_CODE_UPPER_Z = new KeyDetails((int) 'Z', "Z");
		
		/**
		 * Lowercase codes are 32 above uppercase ('a' is 97, 'A' is 65), so performsAction tests
		 * both entries wherever a letter should work in either case.
		 */
		public static KeyDetails KEY_CODE_LOWER_A = new KeyDetails((int) 'a', "a");
		public static KeyDetails KEY_CODE_LOWER_B = new KeyDetails((int) 'b', "b");
		public static KeyDetails KEY_CODE_LOWER_C = new KeyDetails((int) 'c', "c");
		public static KeyDetails KEY_CODE_LOWER_D = new KeyDetails((int) 'd', "d");
		public static KeyDetails KEY_CODE_LOWER_E = new KeyDetails((int) 'e', "e");
		public static KeyDetails KEY_CODE_LOWER_F = new KeyDetails((int) 'f', "f");
		public static KeyDetails KEY_CODE_LOWER_G = new KeyDetails((int) 'g', "g");
		public static KeyDetails KEY_CODE_LOWER_H = new KeyDetails((int) 'h', "h");
		public static KeyDetails KEY_CODE_LOWER_I = new KeyDetails((int) 'i', "i");
		public static KeyDetails KEY_CODE_LOWER_J = new KeyDetails((int) 'j', "j");
		public static KeyDetails KEY_CODE_LOWER_K = new KeyDetails((int) 'k', "k");
		public static KeyDetails KEY_CODE_LOWER_L = new KeyDetails((int) 'l', "l");
		public static KeyDetails KEY_CODE_LOWER_M = new KeyDetails((int) 'm', "m");
		public static KeyDetails KEY_CODE_LOWER_N = new KeyDetails((int) 'n', "n");
		public static KeyDetails KEY_CODE_LOWER_O = new KeyDetails((int) 'o', "o");
		public static KeyDetails KEY_CODE_LOWER_P = new KeyDetails((int) 'p', "p");
		public static KeyDetails KEY_CODE_LOWER_Q = new KeyDetails((int) 'q', "q");
		public static KeyDetails KEY_CODE_LOWER_R = new KeyDetails((int) 'r', "r");
		public static KeyDetails KEY_CODE_LOWER_S = new KeyDetails((int) 's', "s");
		public static KeyDetails KEY_CODE_LOWER_T = new KeyDetails((int) 't', "t");
		public static KeyDetails KEY_CODE_LOWER_U = new KeyDetails((int) 'u', "u");
		public static KeyDetails KEY_CODE_LOWER_V = new KeyDetails((int) 'v', "v");
		public static KeyDetails KEY_CODE_LOWER_W = new KeyDetails((int) 'w', "w");
		public static KeyDetails KEY_CODE_LOWER_X = new KeyDetails((int) 'x', "x");
		public static KeyDetails KEY_CODE_LOWER_Y = new KeyDetails((int) 'y', "y");
		public static KeyDetails KEY_CODE_LOWER_Z = new KeyDetails((int) 'z', "z");

		/**
		 * Digit codes start as '0' to '9' (48 to 57); the "android" branch of remapKeys replaces
		 * them with 7 to 16, after which the character values no longer match these entries.
		 */
		public static KeyDetails KEY_CODE_1 = new KeyDetails((int) '1', "1");
		public static KeyDetails KEY_CODE_2 = new KeyDetails((int) '2', "2");
		public static KeyDetails KEY_CODE_3 = new KeyDetails((int) '3', "3");
		public static KeyDetails KEY_CODE_4 = new KeyDetails((int) '4', "4");
		public static KeyDetails KEY_CODE_5 = new KeyDetails((int) '5', "5");
		public static KeyDetails KEY_CODE_6 = new KeyDetails((int) '6', "6");
		public static KeyDetails KEY_CODE_7 = new KeyDetails((int) '7', "7");
		public static KeyDetails KEY_CODE_8 = new KeyDetails((int) '8', "8");
		public static KeyDetails KEY_CODE_9 = new KeyDetails((int) '9', "9");
		public static KeyDetails KEY_CODE_0 = new KeyDetails((int) '0', "0");
		public static KeyDetails KEY_CODE_STAR = new KeyDetails((int) '*', "*");
		public static KeyDetails KEY_CODE_POUND = new KeyDetails((int) '#', "#");
        
        public static KeyDetails KEY_CODE_QUESTION = new KeyDetails((int) '?', "?");

		/**
		 * Secondary entries reuse letter codes along the top letter row, e.g. SECONDARY_1 starts
		 * as 'q' (113), the same code as KEY_CODE_LOWER_Q. Most checks in performsAction consult
		 * them only when a qwerty setting is on, and each can be replaced from configuration in
		 * loadKeycodesFromConfigManager.
		 */
		public static KeyDetails KEY_CODE_SECONDARY_0 = new KeyDetails((int) 'p', "secondary 0");
		public static KeyDetails KEY_CODE_SECONDARY_1 = new KeyDetails((int) 'q', "secondary 1");
		public static KeyDetails KEY_CODE_SECONDARY_2 = new KeyDetails((int) 'w', "secondary 2");
		public static KeyDetails KEY_CODE_SECONDARY_3 = new KeyDetails((int) 'e', "secondary 3");
		public static KeyDetails KEY_CODE_SECONDARY_4 = new KeyDetails((int) 'r', "secondary 4");
		public static KeyDetails KEY_CODE_SECONDARY_5 = new KeyDetails((int) 't', "secondary 5");
		public static KeyDetails KEY_CODE_SECONDARY_6 = new KeyDetails((int) 'y', "secondary 6");
		public static KeyDetails KEY_CODE_SECONDARY_7 = new KeyDetails((int) 'u', "secondary 7");
		public static KeyDetails KEY_CODE_SECONDARY_8 = new KeyDetails((int) 'i', "secondary 8");
		public static KeyDetails KEY_CODE_SECONDARY_9 = new KeyDetails((int) 'o', "secondary 9");
		/**
		 * The secondary star and pound start with the same codes as KEY_CODE_STAR and
		 * KEY_CODE_POUND (42 and 35), so checks that accept either one match the same key until
		 * configuration changes them.
		 */
		public static KeyDetails KEY_CODE_SECONDARY_STAR = new KeyDetails((int) '*', "secondary 15");
		public static KeyDetails KEY_CODE_SECONDARY_POUND = new KeyDetails((int) '#', "secondary 10");

		/**
		 * Device identifier last passed to remapKeys; isBlackberry, isSuretype, isAndroid and
		 * several branches of performsAction read it. It is initialized before the static block
		 * runs, so remapKeys("") there finds a non-null value, and the empty string matches no
		 * remap branch.
		 */
		private static String identifier = "";
		public static String keyType = null;

		/**
		 * Navigation, select and soft keys start with negative codes; remapKeys replaces them for
		 * some identifiers, and loadKeycodesFromConfigManager may replace them again.
		 */
		public static KeyDetails KEY_CODE_SOFT_LEFT = new KeyDetails(-20, "Left Soft Key");
		public static KeyDetails KEY_CODE_SOFT_RIGHT = new KeyDetails(-21, "Right Soft Key");
		public static KeyDetails KEY_CODE_UP = new KeyDetails(-10, "Keypad Up");
		public static KeyDetails KEY_CODE_DOWN = new KeyDetails(-11, "Keypad Down");
		public static KeyDetails KEY_CODE_LEFT = new KeyDetails(-13, "Keypad Left");
		public static KeyDetails KEY_CODE_RIGHT = new KeyDetails(-12, "Keypad Right");
		public static KeyDetails KEY_CODE_SELECT = new KeyDetails(-23, "Keypad Select");

		/**
		 * Side keys start with negative codes; several remapKeys branches replace them, and the
		 * "nokia" branch gives them synthetic codes.
		 */
		public static KeyDetails KEY_CODE_SIDE_UP = new KeyDetails(-51, "Side up");
		public static KeyDetails KEY_CODE_SIDE_DOWN = new KeyDetails(-52, "Side down");
		public static KeyDetails KEY_CODE_SIDE_SELECT = new KeyDetails(-50, "Side select");

		/**
		 * Default code comes from the synthetic counter. In declaration order BACK receives 65534,
		 * BACKSPACE 65535 and SIDE_MEDIA_CAPTURE 65536, leaving the counter at 65537; reordering
		 * these declarations changes which key gets which code.
		 */
		public static KeyDetails KEY_CODE_BACK = new KeyDetails(getNonexistentKeyCode(), "Back Key");
		
		public static KeyDetails KEY_CODE_BACKSPACE = new KeyDetails(getNonexistentKeyCode(), "Backspace Key");

        public static KeyDetails KEY_CODE_SIDE_MEDIA_CAPTURE = new KeyDetails(getNonexistentKeyCode(), "Side media capture");

		static {
				// Runs after every static field above has been initialized, because static blocks
				// execute in textual order. The empty identifier matches no branch, so only
				// configuration overrides apply, which also means the first use of Keys reads
				// ConfigurationManager.
				remapKeys("");
		}
		
		/**
		 * True when any one of eight settings (back, the four directions, select and both soft
		 * keys) is present in persistent storage. Backspace, side, media-capture and secondary
		 * settings are not considered, and only presence counts, not whether the stored value
		 * equals the sentinel that loadKeycodesFromConfigManager ignores.
		 */
		public static boolean areOverridden() {
				return ConfigurationManager.keyCodeBack.isInPersistantMemory() || ConfigurationManager.keyCodeDown.isInPersistantMemory() || ConfigurationManager.keyCodeLeft.isInPersistantMemory()
								|| ConfigurationManager.keyCodeRight.isInPersistantMemory() || ConfigurationManager.keyCodeUp.isInPersistantMemory()
								|| ConfigurationManager.keyCodeSelect.isInPersistantMemory() || ConfigurationManager.keyCodeSoftLeft.isInPersistantMemory()
								|| ConfigurationManager.keyCodeSoftRight.isInPersistantMemory();
		}
		
		/**
		 * Exposes the fixed lower bound so callers can recognise synthetic codes without reading
		 * the counter.
		 */
		public static int getInitialNonexistentKeyCode() {
		    return INITIAL_NONEXISTENT_KEY_CODE;
		}
		
		/**
		 * Post-increment returns the current value and then advances: the first call during class
		 * setup yields 65534, the next 65535. Each call hands out a fresh code, so every remapKeys
		 * call for an identifier whose branch uses it consumes further values.
		 */
		public static int getNonexistentKeyCode() {
		    return nextNonexistentKeyCode++;
		}
		
        /**
         * Substring match, so any identifier containing "android" counts here, whereas remapKeys
         * applies its "android" codes only for an exact match.
         */
        public static boolean isAndroid() {
		        return identifier.indexOf("android") != -1;
		}

		/**
		 * Prefix match, so "blackberry.trackball" and any other identifier beginning with
		 * "blackberry" count as well as the exact "blackberry".
		 */
		public static boolean isBlackberry() {
				return identifier.startsWith("blackberry");
		}

		/**
		 * Half-open range check: with the counter at 65537, codes 65534 to 65536 pass and 65537
		 * does not. Codes handed out earlier stay in range because the counter only grows.
		 */
		public static boolean isNonexistentKeyCode(int keyCode) {
		    return keyCode >= INITIAL_NONEXISTENT_KEY_CODE && keyCode < nextNonexistentKeyCode;
		}

		/**
		 * Read from configuration on every call, so changes to these settings affect
		 * performsAction at once, without remapping.
		 */
		private static boolean isQwerty() {
				return ConfigurationManager.hasQwerty.get();
		}

		private static boolean isQwertyNumeric() {
				return ConfigurationManager.qwertyNumeric.get();
		}

		/**
		 * Substring match, independent of isBlackberry; performsAction often combines the two.
		 */
		public static boolean isSuretype() {
				return identifier.indexOf("suretype") != -1;
		}
		
		/**
		 * Asked of the platform provider on every call; performsAction uses it only to let
		 * touch-capable devices with a "blackberry" identifier zoom with the navigation and side
		 * keys instead of letters.
		 */
		private static boolean isTouchPhone() {
		    return Application.getPlatformProvider().supportsTouchEvents();
		}

		/**
		 * Applies stored per-key overrides on top of whatever remapKeys set. Each setting is
		 * applied only when it differs from its sentinel, so an unset setting leaves the built-in
		 * or identifier-specific code in place. Codes are changed in place and never restored, so
		 * removing a setting takes effect only after a later remapKeys call rewrites that key, and
		 * only for keys that identifier's branch assigns.
		 */
		public static void loadKeycodesFromConfigManager() {
				// ignore side control keys if unset
				if (ConfigurationManager.keyCodeExtAction.get() != -1) {
						// The stored value is narrowed with an int cast before assignment.
						KEY_CODE_SIDE_SELECT.keyCode = (int) ConfigurationManager.keyCodeExtAction.get();
				}
				
				if (ConfigurationManager.keyCodeExtMediaCapture.get() != -1) {
		                KEY_CODE_SIDE_MEDIA_CAPTURE.keyCode = (int) ConfigurationManager.keyCodeExtMediaCapture.get();
		        }

				if (ConfigurationManager.keyCodeExtUpAction.get() != -1) {
						KEY_CODE_SIDE_UP.keyCode = (int) ConfigurationManager.keyCodeExtUpAction.get();
				}
				if (ConfigurationManager.keyCodeExtDownAction.get() != -1) {
						KEY_CODE_SIDE_DOWN.keyCode = (int) ConfigurationManager.keyCodeExtDownAction.get();
				}
				// The up key's sentinel is -100 rather than -1, so a stored -1 is applied as the
				// up code, while -1 means unset for the other keys.
				if (ConfigurationManager.keyCodeUp.get() != -100) {
						KEY_CODE_UP.keyCode = (int) ConfigurationManager.keyCodeUp.get();
				}
				if (ConfigurationManager.keyCodeDown.get() != -1) {
						KEY_CODE_DOWN.keyCode = (int) ConfigurationManager.keyCodeDown.get();
				}
				if (ConfigurationManager.keyCodeLeft.get() != -1) {
						KEY_CODE_LEFT.keyCode = (int) ConfigurationManager.keyCodeLeft.get();
				}
				if (ConfigurationManager.keyCodeRight.get() != -1) {
						KEY_CODE_RIGHT.keyCode = (int) ConfigurationManager.keyCodeRight.get();
				}
				if (ConfigurationManager.keyCodeSelect.get() != -1) {
						KEY_CODE_SELECT.keyCode = (int) ConfigurationManager.keyCodeSelect.get();
				}
				if (ConfigurationManager.keyCodeSoftLeft.get() != -1) {
						KEY_CODE_SOFT_LEFT.keyCode = (int) ConfigurationManager.keyCodeSoftLeft.get();
				}
				if (ConfigurationManager.keyCodeSoftRight.get() != -1) {
						KEY_CODE_SOFT_RIGHT.keyCode = (int) ConfigurationManager.keyCodeSoftRight.get();
				}
				// KEY_CODE_BACK starts with a synthetic code, so without this setting or a
				// remapKeys branch that assigns it, it keeps 65534.
				if (ConfigurationManager.keyCodeBack.get() != -1) {
						KEY_CODE_BACK.keyCode = (int) ConfigurationManager.keyCodeBack.get();
				}
				if (ConfigurationManager.keyCodeBackspace.get() != -1) {
                    KEY_CODE_BACKSPACE.keyCode = (int) ConfigurationManager.keyCodeBackspace.get();
                }
				
				// The star, pound and digit secondaries can each be replaced here, so a keyboard
				// with a different layout can change the letter codes that double as those keys.
				if (ConfigurationManager.keyCodeSecondaryStar.get() != -1) {
						KEY_CODE_SECONDARY_STAR.keyCode = (int) ConfigurationManager.keyCodeSecondaryStar.get();
				}
				if (ConfigurationManager.keyCodeSecondaryPound.get() != -1) {
						KEY_CODE_SECONDARY_POUND.keyCode = (int) ConfigurationManager.keyCodeSecondaryPound.get();
				}
				if (ConfigurationManager.keyCodeSecondary0.get() != -1) {
						KEY_CODE_SECONDARY_0.keyCode = (int) ConfigurationManager.keyCodeSecondary0.get();
				}
				if (ConfigurationManager.keyCodeSecondary1.get() != -1) {
						KEY_CODE_SECONDARY_1.keyCode = (int) ConfigurationManager.keyCodeSecondary1.get();
				}
				if (ConfigurationManager.keyCodeSecondary2.get() != -1) {
						KEY_CODE_SECONDARY_2.keyCode = (int) ConfigurationManager.keyCodeSecondary2.get();
				}
				if (ConfigurationManager.keyCodeSecondary3.get() != -1) {
						KEY_CODE_SECONDARY_3.keyCode = (int) ConfigurationManager.keyCodeSecondary3.get();
				}
				if (ConfigurationManager.keyCodeSecondary4.get() != -1) {
						KEY_CODE_SECONDARY_4.keyCode = (int) ConfigurationManager.keyCodeSecondary4.get();
				}
				if (ConfigurationManager.keyCodeSecondary5.get() != -1) {
						KEY_CODE_SECONDARY_5.keyCode = (int) ConfigurationManager.keyCodeSecondary5.get();
				}
				if (ConfigurationManager.keyCodeSecondary6.get() != -1) {
						KEY_CODE_SECONDARY_6.keyCode = (int) ConfigurationManager.keyCodeSecondary6.get();
				}
				if (ConfigurationManager.keyCodeSecondary7.get() != -1) {
						KEY_CODE_SECONDARY_7.keyCode = (int) ConfigurationManager.keyCodeSecondary7.get();
				}
				if (ConfigurationManager.keyCodeSecondary8.get() != -1) {
						KEY_CODE_SECONDARY_8.keyCode = (int) ConfigurationManager.keyCodeSecondary8.get();
				}
				if (ConfigurationManager.keyCodeSecondary9.get() != -1) {
						KEY_CODE_SECONDARY_9.keyCode = (int) ConfigurationManager.keyCodeSecondary9.get();
				}

		}
	
		/**
		 * Decides whether a raw key code triggers the given action under the current identifier
		 * and settings. It walks an else-if chain on action, compares keyCode with the current
		 * codes of the relevant KeyDetails singletons, and returns false for an action no branch
		 * handles. Codes are read at call time, so results change after remapKeys or
		 * loadKeycodesFromConfigManager. One code can satisfy several actions, e.g. on a
		 * non-blackberry identifier the left key satisfies MAP_TYPE_DOWN, PREV_WAYPOINT and
		 * TAB_BACKWARDS, leaving precedence to the caller.
		 */
		public static boolean performsAction(int action, int keyCode) {

				boolean valid = false;

				if (action == ACTION_ZOOM_IN) {
						// Identifiers starting with "blackberry" on devices without touch zoom in
						// with the letter i (also 3 on suretype); all others use side up or keypad
						// up. Example: with the empty identifier and no overrides KEY_CODE_UP is
						// -10, so keyCode -10 returns true.
						if (isBlackberry() && !isTouchPhone()) {
								if (isSuretype()) {
										valid = (keyCode == KEY_CODE_3.keyCode || keyCode == KEY_CODE_LOWER_I.keyCode || keyCode == KEY_CODE_UPPER_I.keyCode);
								} else {
										valid = (keyCode == KEY_CODE_LOWER_I.keyCode || keyCode == KEY_CODE_UPPER_I.keyCode);
								}
						} else {
								valid = (keyCode == KEY_CODE_SIDE_UP.keyCode || keyCode == KEY_CODE_UP.keyCode); // side up or keypad up
						}
				} else if (action == ACTION_ZOOM_OUT) {
						if (isBlackberry() && !isTouchPhone()) {
								valid = (keyCode == KEY_CODE_LOWER_O.keyCode || keyCode == KEY_CODE_UPPER_O.keyCode);
						} else {
								valid = (keyCode == KEY_CODE_SIDE_DOWN.keyCode || keyCode == KEY_CODE_DOWN.keyCode);
						}
				} else if (action == ACTION_MAP_TYPE_DOWN) {
						// On blackberry identifiers neither map-type action matches any key,
						// because valid stays false.
						if (!isBlackberry()) {
								valid = keyCode == KEY_CODE_LEFT.keyCode;
						}
				} else if (action == ACTION_MAP_TYPE_UP) {
						if (!isBlackberry()) {
								valid = keyCode == KEY_CODE_RIGHT.keyCode;
						}
				} else if (action == ACTION_RECORD_MEDIA) {
						// Side select always counts; identifiers starting with "sprint" also
						// accept the keypad select, which remapKeys sets to -5 for them.
						valid = keyCode == KEY_CODE_SIDE_SELECT.keyCode;
						if (identifier.startsWith("sprint")) {
							valid = valid || keyCode == KEY_CODE_SELECT.keyCode;
						}
				} else if (action == ACTION_MAP_MARK_POINT) {
						// Star always marks a point; the secondary star counts only with a qwerty
						// setting on. With default codes both are '*' (42), so the setting matters
						// only once configuration changes the secondary star.
						valid = (keyCode == KEY_CODE_STAR.keyCode || ((isQwerty() || isQwertyNumeric()) && keyCode == KEY_CODE_SECONDARY_STAR.keyCode));
				} else if (action == ACTION_PAN_UP_LEFT) {
						// Pan keys follow a phone keypad: 1 up-left, 2 up, 3 up-right, 4 left, 6
						// right, 7 down-left, 8 down, 9 down-right, with 5 reached through
						// ACTION_CENTER. With qwertyNumeric on the secondary key also counts, e.g.
						// SECONDARY_1 defaults to 'q' (113). On blackberry identifiers the
						// diagonals never match and the straight pans use the navigation keys.
						if (isBlackberry()) {
								valid = false;
						} else {
								if (isQwertyNumeric() && keyCode == KEY_CODE_SECONDARY_1.keyCode) {
										valid = true;
								} else {
										valid = keyCode == KEY_CODE_1.keyCode;
								}
						}
				} else if (action == ACTION_PAN_UP) {
						if (isBlackberry()) {
								valid = keyCode == KEY_CODE_UP.keyCode;
						} else {
								if (isQwertyNumeric() && keyCode == KEY_CODE_SECONDARY_2.keyCode) {
										valid = true;
								} else {
										valid = keyCode == KEY_CODE_2.keyCode;
								}
						}
				} else if (action == ACTION_PAN_UP_RIGHT) {
						if (isBlackberry()) {
								valid = false;
						} else {
								if (isQwertyNumeric() && keyCode == KEY_CODE_SECONDARY_3.keyCode) {
										valid = true;
								} else {
										valid = keyCode == KEY_CODE_3.keyCode;
								}
						}
				} else if (action == ACTION_PAN_LEFT) {
						if (isBlackberry()) {
								valid = keyCode == KEY_CODE_LEFT.keyCode;
						} else {
								if (isQwertyNumeric() && keyCode == KEY_CODE_SECONDARY_4.keyCode) {
										valid = true;
								} else {
										valid = keyCode == KEY_CODE_4.keyCode;
								}
						}
				} else if (action == ACTION_CENTER) {
						// Center reuses the custom-5 rule by recursion, so any key accepted for
						// ACTION_CUSTOM_5 also centers, and changing one rule changes the other.
						valid = performsAction(ACTION_CUSTOM_5, keyCode);
				} else if (action == ACTION_PAN_RIGHT) {
						if (isBlackberry()) {
								valid = keyCode == KEY_CODE_RIGHT.keyCode;
						} else {
								if (isQwertyNumeric() && keyCode == KEY_CODE_SECONDARY_6.keyCode) {
										valid = true;
								} else {
										valid = keyCode == KEY_CODE_6.keyCode;
								}
						}
				} else if (action == ACTION_PAN_DOWN_LEFT) {
						if (isBlackberry()) {
								valid = false;
						} else {
								if (isQwertyNumeric() && keyCode == KEY_CODE_SECONDARY_7.keyCode) {
										valid = true;
								} else {
										valid = keyCode == KEY_CODE_7.keyCode;
								}
						}
				} else if (action == ACTION_PAN_DOWN) {
						if (isBlackberry()) {
								valid = keyCode == KEY_CODE_DOWN.keyCode;
						} else {
								if (isQwertyNumeric() && keyCode == KEY_CODE_SECONDARY_8.keyCode) {
										valid = true;
								} else {
										valid = keyCode == KEY_CODE_8.keyCode;
								}
						}
				} else if (action == ACTION_PAN_DOWN_RIGHT) {
						// Uses a substring test rather than isBlackberry's prefix test, so any
						// identifier containing "blackberry" disables this diagonal.
						if (identifier.indexOf("blackberry") != -1) {
								valid = false;
						} else {
								if (isQwertyNumeric() && keyCode == KEY_CODE_SECONDARY_9.keyCode) {
										valid = true;
								} else {
										valid = keyCode == KEY_CODE_9.keyCode;
								}
						}
				} else if (action == ACTION_HELP) {
						// Zero always opens help; SECONDARY_0 ('p' by default) counts only when
						// isQwerty is true, whereas the pan checks use isQwertyNumeric.
						valid = (keyCode == KEY_CODE_0.keyCode || (isQwerty() && keyCode == KEY_CODE_SECONDARY_0.keyCode));
				} else if (action == ACTION_BACK) {
						if (isBlackberry()) {
								valid = keyCode == KEY_CODE_BACK.keyCode;
						} else {
								// Which soft key means back depends on flipSoftKeys: unflipped,
								// with default codes the left soft key -20 counts; flipped, the
								// right soft key -21 counts. The back key counts either way.
								valid = (keyCode == ((ConfigurationManager.flipSoftKeys.get()) ? KEY_CODE_SOFT_RIGHT.keyCode : KEY_CODE_SOFT_LEFT.keyCode) || keyCode == KEY_CODE_BACK.keyCode);
						}
				} else if (action == ACTION_MAP_AERIAL) {
						valid = (keyCode == KEY_CODE_LOWER_A.keyCode || keyCode == KEY_CODE_UPPER_A.keyCode);
				} else if (action == ACTION_MAP_MARINE) {
						// Suretype identifiers select map types with 9 for marine, a for street
						// and 2 for topo, whether or not they start with "blackberry"; others use
						// the type's initial letter in either case.
						if (isSuretype()) {
								valid = keyCode == KEY_CODE_9.keyCode;
						} else {
								valid = (keyCode == KEY_CODE_LOWER_M.keyCode || keyCode == KEY_CODE_UPPER_M.keyCode);
						}
				} else if (action == ACTION_MAP_STREET) {
						if (isSuretype()) {
								valid = (keyCode == KEY_CODE_LOWER_A.keyCode || keyCode == KEY_CODE_UPPER_A.keyCode);
						} else {
								valid = (keyCode == KEY_CODE_LOWER_S.keyCode || keyCode == KEY_CODE_UPPER_S.keyCode);
						}
				} else if (action == ACTION_MAP_TOPO) {
						if (isSuretype()) {
								valid = keyCode == KEY_CODE_2.keyCode;
						} else {
								valid = (keyCode == KEY_CODE_LOWER_T.keyCode || keyCode == KEY_CODE_UPPER_T.keyCode);
						}
				} else if (action == ACTION_FULLSCREEN) {
						// Fullscreen never matches on blackberry identifiers; elsewhere pound
						// counts, and the secondary pound only with a qwerty setting on.
						if (!isBlackberry()) {
								valid = (keyCode == KEY_CODE_POUND.keyCode
										|| ((isQwerty() || isQwertyNumeric()) && keyCode == KEY_CODE_SECONDARY_POUND.keyCode));
						}
				} else if (action == ACTION_PREV_WAYPOINT) {
						// Blackberry identifiers step waypoints with r and u (1 and 3 on
						// suretype); others use the left and right navigation keys, which those
						// identifiers also use for map-type and tab actions.
						if (isBlackberry()) {
								if (isSuretype()) {
										valid = keyCode == KEY_CODE_1.keyCode;
								} else {
										valid = (keyCode == KEY_CODE_LOWER_R.keyCode || keyCode == KEY_CODE_UPPER_R.keyCode);
								}
						} else {
								valid = (KEY_CODE_LEFT.keyCode == keyCode);
						}
				} else if (action == ACTION_NEXT_WAYPOINT) {
						if (isBlackberry()) {
								if (isSuretype()) {
										valid = keyCode == KEY_CODE_3.keyCode;
								} else {
										valid = (keyCode == KEY_CODE_LOWER_U.keyCode || keyCode == KEY_CODE_UPPER_U.keyCode);
								}
						} else {
								valid = (KEY_CODE_RIGHT.keyCode == keyCode);
						}
				} else if (action == ACTION_COMPASS_MARK_POINT) {
						valid = (KEY_CODE_STAR.keyCode == keyCode
								|| ((isQwerty() || isQwertyNumeric()) && KEY_CODE_SECONDARY_STAR.keyCode == keyCode));
						// On blackberry identifiers without suretype, the letter a is an extra
						// fallback, tested only when neither star matched.
						if (!valid && isBlackberry() && !isSuretype()) {
								valid = (keyCode == KEY_CODE_LOWER_A.keyCode || keyCode == KEY_CODE_UPPER_A.keyCode);
						}
				} else if (action == ACTION_SELECT) {
						valid = keyCode == KEY_CODE_SELECT.keyCode;
				} else if (action == ACTION_CUSTOM_0) {
						// Each custom digit accepts its digit code first, then identifier-specific
						// letters, then the qwertyNumeric secondary key, stopping at the first
						// match. The (char) cast keeps only the low 16 bits of keyCode, so for
						// example 65568 (65536 + 32) also compares equal to 32.
						if (keyCode == KEY_CODE_0.keyCode) {
								valid = true;
						} else if (isBlackberry() && isSuretype() && (char) keyCode == 32) // 32 is spacebar
						{
								valid = true;
						} else if (isQwertyNumeric() && keyCode == KEY_CODE_SECONDARY_0.keyCode) {
								valid = true;
						} else {
								valid = false;
						}
				} else if (action == ACTION_CUSTOM_1) {
						if (keyCode == KEY_CODE_1.keyCode) {
								// Only the exact identifier "blackberry.trackball" uses this
								// letter grid, w e r / s d f / z x c for 1 to 9, in either case;
								// suretype identifiers use their own letters and compare lowercase
								// only.
								valid = true;
						} else if (identifier.equals("blackberry.trackball") && ((char) keyCode == 'w' || (char) keyCode == 'W')) {
								valid = true;
						} else if (isBlackberry() && isSuretype() && (char) keyCode == 'e') {
								valid = true;
						} else if (isQwertyNumeric() && keyCode == KEY_CODE_SECONDARY_1.keyCode) {
								valid = true;
						} else {
								valid = false;
						}
				} else if (action == ACTION_CUSTOM_2) {
						if (keyCode == KEY_CODE_2.keyCode) {
								valid = true;
						} else if (identifier.equals("blackberry.trackball") && ((char) keyCode == 'e' || (char) keyCode == 'E')) {
								valid = true;
						} else if (isBlackberry() && isSuretype() && (char) keyCode == 't') {
								valid = true;
						} else if (isQwertyNumeric() && keyCode == KEY_CODE_SECONDARY_2.keyCode) {
								valid = true;
						} else {
								valid = false;
						}
				} else if (action == ACTION_CUSTOM_3) {
						if (keyCode == KEY_CODE_3.keyCode) {
								valid = true;
						} else if (identifier.equals("blackberry.trackball") && ((char) keyCode == 'r' || (char) keyCode == 'R')) {
								valid = true;
						} else if (isBlackberry() && isSuretype() && (char) keyCode == 'u') {
								valid = true;
						} else if (isQwertyNumeric() && keyCode == KEY_CODE_SECONDARY_3.keyCode) {
								valid = true;
						} else {
								valid = false;
						}
				} else if (action == ACTION_CUSTOM_4) {
						if (keyCode == KEY_CODE_4.keyCode) {
								valid = true;
						} else if (identifier.equals("blackberry.trackball") && ((char) keyCode == 's' || (char) keyCode == 'S')) {
								valid = true;
						} else if (isBlackberry() && isSuretype() && (char) keyCode == 'd') {
								valid = true;
						} else if (isQwertyNumeric() && keyCode == KEY_CODE_SECONDARY_4.keyCode) {
								valid = true;
						} else {
								valid = false;
						}
				} else if (action == ACTION_CUSTOM_5) {
						if (keyCode == KEY_CODE_5.keyCode) {
								valid = true;
						} else if (identifier.equals("blackberry.trackball") && ((char) keyCode == 'd' || (char) keyCode == 'D')) {
								valid = true;
						} else if (isBlackberry() && isSuretype() && (char) keyCode == 'g') {
								valid = true;
						} else if (isQwertyNumeric() && keyCode == KEY_CODE_SECONDARY_5.keyCode) {
								valid = true;
						} else {
								valid = false;
						}
				} else if (action == ACTION_CUSTOM_6) {
						if (keyCode == KEY_CODE_6.keyCode) {
								valid = true;
						} else if (identifier.equals("blackberry.trackball") && ((char) keyCode == 'f' || (char) keyCode == 'F')) {
								valid = true;
						} else if (isBlackberry() && isSuretype() && (char) keyCode == 'j') {
								valid = true;
						} else if (isQwertyNumeric() && keyCode == KEY_CODE_SECONDARY_6.keyCode) {
								valid = true;
						} else {
								valid = false;
						}
				} else if (action == ACTION_CUSTOM_7) {
						if (keyCode == KEY_CODE_7.keyCode) {
								valid = true;
						} else if (identifier.equals("blackberry.trackball") && ((char) keyCode == 'z' || (char) keyCode == 'Z')) {
								valid = true;
						} else if (isBlackberry() && isSuretype() && (char) keyCode == 'c') {
								valid = true;
						} else if (isQwertyNumeric() && keyCode == KEY_CODE_SECONDARY_7.keyCode) {
								valid = true;
						} else {
								valid = false;
						}
				} else if (action == ACTION_CUSTOM_8) {
						if (keyCode == KEY_CODE_8.keyCode) {
								valid = true;
						} else if (identifier.equals("blackberry.trackball") && ((char) keyCode == 'x' || (char) keyCode == 'X')) {
								valid = true;
						} else if (isBlackberry() && isSuretype() && (char) keyCode == 'b') {
								valid = true;
						} else if (isQwertyNumeric() && keyCode == KEY_CODE_SECONDARY_8.keyCode) {
								valid = true;
						} else {
								valid = false;
						}
				} else if (action == ACTION_CUSTOM_9) {
						if (keyCode == KEY_CODE_9.keyCode) {
								valid = true;
						} else if (identifier.equals("blackberry.trackball") && ((char) keyCode == 'c' || (char) keyCode == 'C')) {
								valid = true;
						} else if (isBlackberry() && isSuretype() && (char) keyCode == 'm') {
								valid = true;
						} else if (isQwertyNumeric() && keyCode == KEY_CODE_SECONDARY_9.keyCode) {
								valid = true;
						} else {
								valid = false;
						}
				} else if (action == Keys.ACTION_CUSTOM_POUND) {
						// The custom pound and star actions accept the primary or secondary code
						// regardless of the qwerty settings.
						if (keyCode == KEY_CODE_SECONDARY_POUND.keyCode || keyCode == KEY_CODE_POUND.keyCode) {
								valid = true;
						} else {
								valid = false;
						}
				} else if (action == Keys.ACTION_CUSTOM_STAR) {
						if (keyCode == KEY_CODE_SECONDARY_STAR.keyCode || keyCode == KEY_CODE_STAR.keyCode) {
								valid = true;
						} else {
								valid = false;
						}
				} else if (action == ACTION_CUSTOM_N) {
						// The compass-letter actions N, S, W and E take digit keys 6, 7, 9 and 3
						// as their first choice, then identifier-based letter fallbacks, with no
						// secondary-key check.
						if (keyCode == KEY_CODE_6.keyCode) {
								valid = true;
						} else if (identifier.equals("blackberry.trackball") && ((char) keyCode == 'n' || (char) keyCode == 'N')) {
								valid = true;
						} else if (isBlackberry() && isSuretype() && (char) keyCode == 'b') {
								valid = true;
						} else {
								valid = false;
						}
				} else if (action == ACTION_CUSTOM_S) {
						if (keyCode == KEY_CODE_7.keyCode) {
								valid = true;
						} else if (identifier.equals("blackberry.trackball") && ((char) keyCode == 's' || (char) keyCode == 'S')) {
								valid = true;
						} else if (isBlackberry() && isSuretype() && (char) keyCode == 'a') {
								valid = true;
						} else {
								valid = false;
						}
				} else if (action == ACTION_CUSTOM_W) {
						if (keyCode == KEY_CODE_9.keyCode) {
								valid = true;
						} else if (identifier.equals("blackberry.trackball") && ((char) keyCode == 'w' || (char) keyCode == 'W')) {
								valid = true;
						} else if (isBlackberry() && isSuretype() && (char) keyCode == 'q') {
								valid = true;
						} else {
								valid = false;
						}
				} else if (action == ACTION_CUSTOM_E) {
						if (keyCode == KEY_CODE_3.keyCode) {
								valid = true;
						} else if (identifier.equals("blackberry.trackball") && ((char) keyCode == 'e' || (char) keyCode == 'E')) {
								valid = true;
						} else if (isBlackberry() && isSuretype() && (char) keyCode == 'e') {
								valid = true;
						} else {
								valid = false;
						}
				} else if (action == ACTION_TAB_BACKWARDS) {
						// Tabbing uses the left and right navigation keys for every identifier.
						valid = (keyCode == KEY_CODE_LEFT.keyCode);
				} else if (action == ACTION_TAB_FORWARD) {
						valid = (keyCode == KEY_CODE_RIGHT.keyCode);
				}

				// Unhandled actions reach here with valid still false.
				return valid;
		}

		/**
		 * Records the identifier, then rewrites navigation, soft, back, select and side key codes
		 * for it; the first matching branch wins, so order matters, e.g. "blackberry.trackball"
		 * does not equal "blackberry" and reaches the trackball branch. Keys a branch does not
		 * assign keep whatever they already held, including values from an earlier call, and the
		 * closing call to loadKeycodesFromConfigManager runs for every identifier, including ones
		 * that match no branch, so stored settings are applied last.
		 */
		public static void remapKeys(String id) {
				// Stored before the branches so that later isBlackberry, isSuretype and
				// performsAction calls see the new identifier; a null id would throw at the equals
				// call below.
				identifier = id;
				if (identifier.equals("blackberry")) {

						KEY_CODE_UP.keyCode = 1;
						KEY_CODE_DOWN.keyCode = 6;
						KEY_CODE_LEFT.keyCode = 97;
						KEY_CODE_RIGHT.keyCode = 8;
						KEY_CODE_SELECT.keyCode = 10;
				} else if (identifier.startsWith("sprint")) {
						KEY_CODE_UP.keyCode = -1;
						KEY_CODE_DOWN.keyCode = -2;
						KEY_CODE_LEFT.keyCode = -3;
						KEY_CODE_RIGHT.keyCode = -4;
						KEY_CODE_SELECT.keyCode = -5;
						KEY_CODE_SOFT_LEFT.keyCode = -6;
						KEY_CODE_SOFT_RIGHT.keyCode = -7;
						KEY_CODE_BACK.keyCode = -8;
						KEY_CODE_SIDE_SELECT.keyCode = 12345;
						KEY_CODE_SIDE_UP.keyCode = 20;
						KEY_CODE_SIDE_DOWN.keyCode = 21;
				} else if (identifier.equals("android")) {
						KEY_CODE_UP.keyCode = 19;
						KEY_CODE_DOWN.keyCode = 20;
						KEY_CODE_LEFT.keyCode = 21;
						KEY_CODE_RIGHT.keyCode = 22;
						KEY_CODE_SELECT.keyCode = 23;
						KEY_CODE_BACK.keyCode = 4;
						KEY_CODE_0.keyCode = 7;
						KEY_CODE_1.keyCode = 8;
						KEY_CODE_2.keyCode = 9;
						KEY_CODE_3.keyCode = 10;
						KEY_CODE_4.keyCode = 11;
						KEY_CODE_5.keyCode = 12;
						KEY_CODE_6.keyCode = 13;
						KEY_CODE_7.keyCode = 14;
						KEY_CODE_8.keyCode = 15;
						KEY_CODE_9.keyCode = 16;
						KEY_CODE_POUND.keyCode = 5710;
						KEY_CODE_STAR.keyCode = 5715;
				} else if (identifier.equals("sprint.lg")) {
						KEY_CODE_SIDE_SELECT.keyCode = 89;
						KEY_CODE_SIDE_UP.keyCode = 82;
						KEY_CODE_SIDE_DOWN.keyCode = 83;
				} else if (identifier.equals("sprint.katana")) {
						KEY_CODE_SIDE_SELECT.keyCode = 82;
				} else if (identifier.equals("sprint.sanyo")) {
						KEY_CODE_SIDE_SELECT.keyCode = 93;
						KEY_CODE_SIDE_UP.keyCode = 90;
						KEY_CODE_SIDE_DOWN.keyCode = 92;
				} else if (identifier.equals("sprint.samsung")) {
						KEY_CODE_SIDE_SELECT.keyCode = 89;
						KEY_CODE_SIDE_UP.keyCode = 93;
						KEY_CODE_SIDE_DOWN.keyCode = 94;
				} else if (identifier.equals("sprint.razr")) {
						KEY_CODE_SIDE_SELECT.keyCode = -5;
						KEY_CODE_SIDE_UP.keyCode = -50;
						KEY_CODE_SIDE_DOWN.keyCode = -51;
				} else if (identifier.equals("sprint.razr2")) {
						KEY_CODE_SIDE_SELECT.keyCode = -80;
						KEY_CODE_SIDE_UP.keyCode = 93;
						KEY_CODE_SIDE_DOWN.keyCode = 94;
				} else if (identifier.equals("sprint.ic902")) {
						KEY_CODE_SIDE_SELECT.keyCode = -5;
						KEY_CODE_SIDE_UP.keyCode = 93;
						KEY_CODE_SIDE_DOWN.keyCode = 94;
				} else if (identifier.equals("sprint.m1")) {
						KEY_CODE_SIDE_SELECT.keyCode = 89;
						KEY_CODE_SIDE_UP.keyCode = 82;
						KEY_CODE_SIDE_DOWN.keyCode = 92;
				} else if (identifier.equals("sprint.katana.dlx")) {
						KEY_CODE_SIDE_SELECT.keyCode = 84;
				} else if (identifier.equals("sprint.icey")) {
						KEY_CODE_SIDE_UP.keyCode = -51;
						KEY_CODE_SIDE_DOWN.keyCode = -52;
						KEY_CODE_SIDE_SELECT.keyCode = -50;
				} else if (identifier.equals("sprint.sanyo.pro")) {
						KEY_CODE_SIDE_UP.keyCode = 90;
						KEY_CODE_SIDE_DOWN.keyCode = 92;
						KEY_CODE_SIDE_SELECT.keyCode = -95;
				} else if (identifier.startsWith("blackberry.trackball")) {
						KEY_CODE_UP.keyCode = 1;
						KEY_CODE_DOWN.keyCode = 6;
						KEY_CODE_LEFT.keyCode = 2;
						KEY_CODE_RIGHT.keyCode = 5;
						KEY_CODE_SELECT.keyCode = -8;
						KEY_CODE_BACK.keyCode = 12345;
                        KEY_CODE_BACKSPACE.keyCode = 8;
                        KEY_CODE_SOFT_LEFT.keyCode = getNonexistentKeyCode();
                        KEY_CODE_SOFT_RIGHT.keyCode = getNonexistentKeyCode(); 
				} else if (identifier.equals("nokia")) {
						KEY_CODE_UP.keyCode = -1;
						KEY_CODE_DOWN.keyCode = -2;
						KEY_CODE_LEFT.keyCode = -3;
						KEY_CODE_RIGHT.keyCode = -4;
						KEY_CODE_SELECT.keyCode = -5;
						KEY_CODE_SOFT_LEFT.keyCode = -6;
						KEY_CODE_SOFT_RIGHT.keyCode = -7;
						KEY_CODE_BACK.keyCode = -8;
						// The side keys get synthetic codes, taking three values from the counter
						// per call, so the side-key checks in performsAction match only a code
						// equal to one of these synthetic values unless configuration overrides
						// them.
						KEY_CODE_SIDE_UP.keyCode = getNonexistentKeyCode();
						KEY_CODE_SIDE_DOWN.keyCode = getNonexistentKeyCode();
						KEY_CODE_SIDE_SELECT.keyCode = getNonexistentKeyCode();
				}

				// now check for overrides
				loadKeycodesFromConfigManager();

		}
}
