// Stand-in for the host ROM's MAML theme engine (variable helpers), which no registry serves here: this host has no
// theme engine to read variables, so writing one changes nothing.
package miui.maml.util;

import miui.maml.data.Variables;

public class Utils {
    public static void putVariableNumber(String name, Variables variables, double value) {
    }

    public static void putVariableString(String name, Variables variables, String value) {
    }
}
