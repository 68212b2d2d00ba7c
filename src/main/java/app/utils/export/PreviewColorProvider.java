/*
 * Colours the preview tree, returning a null foreground for every element so that the viewer uses
 * its default colour.
 */
package app.utils.export;

import org.eclipse.swt.graphics.Color;

class PreviewColorProvider extends BaseColorProvider
{
	final PreviewImportPage page;

	PreviewColorProvider(PreviewImportPage p){
		page = p;
	}

	@Override
	public Color getForeground(Object element) {
		return null;
	}
}
