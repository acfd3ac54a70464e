// Stand-in for the host ROM's MAML theme engine (theme variables), which no registry serves here: this host has no
// theme engine to read variables.
package miui.maml.data;

public class Variables {
}
