// Stand-in for the host ROM's MAML theme engine (slider element), which no registry serves here.
package miui.maml.elements;

import miui.maml.ScreenElementRoot;

import org.w3c.dom.Element;

public class AdvancedSlider extends ScreenElement {
    public AdvancedSlider(Element element, ScreenElementRoot root) {
        super(element, root);
    }
}
