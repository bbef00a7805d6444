package diaspora.frame;

import diaspora.IconLoader;
import diaspora.info.InfoFrame;
import diaspora.info.InfoGenerator;

import java.awt.Image;

/**
 * The one info frame kept for a kind of object (systems, fleets, agents ...): showing another
 * object's information replaces the frame, showing the same object again brings it to the front.
 */
public class InfoFrameSlot {
	private final String title;
	private final String iconResource;

	private InfoFrame frame;
	private InfoGenerator generator;

	public InfoFrameSlot(String title, String iconResource) {
		this.title = title;
		this.iconResource = iconResource;
	}

	/**
	 * Shows the generator's information in this slot's frame, on the named tab.
	 */
	public void showInfo(InfoGenerator infoGenerator, String tabTitle) {
		showInfo(infoGenerator);
		// showInfo has just set the frame, so it is not null here.
		frame.selectTab(tabTitle, null);
	}

	/**
	 * Shows the generator's information in this slot's frame.
	 */
	public void showInfo(InfoGenerator infoGenerator) {
		if (frame != null) {
			// Reused only for the same generator and a still displayable frame; a disposed frame
			// is rebuilt.
			if (generator == infoGenerator && frame.isDisplayable()) {
				frame.setVisible(true);
				frame.toFront();
				return;
			}

			// The old frame is disposed before a new one is built, so the slot holds at most one.
			frame.dispose();
		}

		Image logo = IconLoader.getImage(iconResource);

		generator = infoGenerator;
		frame = new InfoFrame(infoGenerator, title, logo);
		frame.setLocationByPlatform(true);
		frame.setVisible(true);
		frame.toFront();
	}

	/**
	 * Hides the frame; only hiding is done, so the frame can be shown again.
	 */
	public void setVisible(boolean visible) {
		if (frame != null)
			frame.setVisible(visible);
	}

	/**
	 * Disposes of the frame.
	 */
	public void dispose() {
		if (frame != null) {
			frame.dispose();
			// Nulled so the next showInfo builds a new frame.
			frame = null;
			generator = null;
		}
	}
}
