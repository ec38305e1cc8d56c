package com.ca.endevor.ui.wizards;

import com.ca.endevor.service.beans.ConfigurationJsonBean;
import com.ca.endevor.ui.views.LogViewImages;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class InventorySelectionLabelProvider extends LabelProvider implements ILabelProvider {
	private Image errorImage;
	private Image warningImage;
	private Image infoImage;

	/**
	 * Instantiates a new inventory selection label provider.
	 */
	public InventorySelectionLabelProvider() {
		super();
		// Each provider creates three images that must be released through dispose. Only the
		// warning image is ever returned.
		this.errorImage = LogViewImages.DESC_ERROR_ST_OBJ.createImage();
		this.warningImage = LogViewImages.DESC_WARNING_ST_OBJ.createImage();
		this.infoImage = LogViewImages.DESC_INFO_ST_OBJ.createImage();
	}

	/**
	 * Gets the image.
	 *
	 * @param element the element
	 * @return the image
	 */
	@Override
	public final Image getImage(Object element) {
		// Elements must be ConfigurationJsonBean with a non-null status. A status of exactly
		// "available" shows the warning image, and any other status shows no image.
		ConfigurationJsonBean conf =  (ConfigurationJsonBean) element;
		if (conf.getStatus().equals("available")) {
			return this.warningImage;
		} else {
			return null;
		}
		
	}

	/**
	 * Gets the text.
	 *
	 * @param element the element
	 * @return the text
	 */
	@Override
	public final String getText(Object element) {
		ConfigurationJsonBean conf = (ConfigurationJsonBean) element;
		return conf.getName();		
	}

	/**
	 * Disposes the images created by this provider.
	 */
	@Override
	public final void dispose() {
		this.errorImage.dispose();
		this.infoImage.dispose();
		this.warningImage.dispose();
		super.dispose();
	}

	/**
	 * Checks if is label property.
	 *
	 * @param element the element
	 * @param property the property
	 * @return true, if is label property
	 */
	@Override
	public final  boolean isLabelProperty(Object element, String property) {
		// Always false, so a property change never triggers a label update by itself.
		return false;
	}
}
