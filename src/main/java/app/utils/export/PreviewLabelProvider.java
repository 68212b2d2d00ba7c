package app.utils.export;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ImageLoader;

class PreviewLabelProvider extends BaseLabelProvider
{
	final PreviewImportPage page;

	PreviewLabelProvider(PreviewImportPage p){
		page = p;
	}

	/**
	 * The element must be an ExportNode. FALSE and MIDDLE get an overlay on the base icon, and
	 * other states keep the base icon.
	 */
	@Override
	public Image getImage(Object element) {
		Image base = super.getImage(element);

		switch(((ExportNode) element).getState()){
			case FALSE: return ImageLoader.overlay(base, "/t3/utils/fc/16x16/bullet_add.png"); // database or collection not present
			case MIDDLE: return ImageLoader.overlay(base, "/t3/utils/fc/16x16/bullet_edit.png"); // database or collection present but will be modified
			default:
		}

		return base;
	}
}
