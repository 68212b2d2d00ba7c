/*
 * Supplies the text, icon and foreground colour for each connection-tree element shown in a JFace
 * column viewer. Every icon is loaded once, when the provider is constructed, and the same Image
 * objects are then returned for all matching elements. getText and getImage both test the
 * element's runtime type and pick the first matching branch. Placeholder nodes get no icon, and
 * colour comes from the node itself.
 */
package t3.utils.connectiontree;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.FormatUtils;
import app.utils.OperatingSystem;
import t3.utils.gui.ImageLoader;

/**
 * Also the base of the tooltip provider, which adds tooltips and keeps these labels, icons and
 * colours.
 */
public class ConnectionLabelProvider extends ColumnLabelProvider {

	// connection icons
	private final Image serverIcon = ImageLoader.getImage("/t3/utils/fc/connection/16x16/database_server.png");
	private final Image databaseIcon = ImageLoader.getImage("/t3/utils/fc/connection/16x16/database.png");

	// collection icons
	private final Image collectionIcon = ImageLoader.getImage("/t3/utils/fc/connection/16x16/collection.png");
    private final Image viewIcon = ImageLoader.getImage("/t3/utils/fc/connection/16x16/view_tz.png");
	private final Image newCollectionIcon = ImageLoader.getImage("/t3/utils/fc/connection/16x16/new_collection_tz.png");

	// special collection icons
	private final Image codeIcon = ImageLoader.getImage("/t3/utils/fc/connection/16x16/code.png");
	private final Image gridFsIcon = ImageLoader.getImage("/t3/utils/fc/connection/16x16/gridfs.png");
	private final Image usersIcon = ImageLoader.getImage("/t3/utils/fc/connection/16x16/users.png");
	private final Image indexIcon = ImageLoader.getImage("/t3/utils/fc/connection/16x16/index.png");
	private final Image sessionsIcon = ImageLoader.getImage("/t3/utils/fc/connection/16x16/sessions.png");

	// replica set icons
	private final Image replicaSetIcon = ImageLoader.getImage("/t3/utils/fc/connection/16x16/replica_set.png");
	private final Image primaryIcon = ImageLoader.getImage("/t3/utils/fc/connection/16x16/server_primary_v4.png");
	private final Image secondaryIcon = ImageLoader.getImage("/t3/utils/fc/connection/16x16/server_secondary_v4.png");

	// folder icons
	private final Image macFolderIcon = ImageLoader.getImage("/t3/utils/fugue/16x16/folder-horizontal.png");
	private final Image folderIcon = ImageLoader.getImage("/t3/utils/fc/connection/16x16/folder.png");

	public ConnectionLabelProvider() {
	}

    /**
     * Views are tested before the generic TreeNode branch so that their label also names the
     * source collection, for example "recent (on: orders)". Any other object falls back to
     * FormatUtils.format.
     */
    public String getText(Object element) {
        String text;
        if (element instanceof View) {
            View view = (View)element;
            text = view.getName() + " (on: " + FormatUtils.format(view.info.sourceCollection) + ")";
		} else if (element instanceof TreeNode) {
			text = ((TreeNode)element).getName();
		} else {
			text = FormatUtils.format(element);
		}
        return text;
    }

	public Image getImage(Object element) {
		// More specific types come before the general ones. SystemCollection is tested before
		// Collection, so reordering could give a subtype the generic icon.
		if (element instanceof ConnectionNode) {
			return serverIcon;
		} else if (element instanceof Database) {
			return databaseIcon;
		} else if (element instanceof ClusterNode) {
			return replicaSetIcon;
		} else if (element instanceof ClusterMember) {
			ClusterMember member = (ClusterMember)element;
			if (member.getMember().getState().isPrimary()) {
				return primaryIcon;
			} else {
				return secondaryIcon;
			}
        } else if (element instanceof View) {
            View view = (View)element;
            // Placeholder nodes return null, so they are drawn with no icon at all rather than a
            // generic one.
            if (view.isPlaceholder()) {
                return null;
            }
            return viewIcon;
        } else if (element instanceof BucketFolder) {
            // BucketFolder is tested before GridFsBucket, so a folder always gets the folder icon
            // and never the bucket icon.
            return OperatingSystem.isMac() ? macFolderIcon : folderIcon;
		} else if (element instanceof GridFsBucket) {
			return gridFsIcon;
		} else if (element instanceof SystemCollection) {
			SystemCollection systemCollection = (SystemCollection)element;
			if (systemCollection.isPlaceholder()) {
				return null;
			}
			// The special checks are tried in this order. A system collection that matches none of
			// them falls through to the plain collection icon.
			if (systemCollection.isCode()) {
				return codeIcon;
			} else if(systemCollection.isUsers()) {
				return usersIcon;
			} else if(systemCollection.isIndexes()) {
				return indexIcon;
			} else if(systemCollection.isSessions()) {
				return sessionsIcon;
			} else {
				return collectionIcon;
			}
		} else if (element instanceof Collection) {
			Collection collection = (Collection)element;
			if (collection.isPlaceholder()) {
				return null;
			}
			// Collections flagged as new get a different icon from existing ones.
			return collection.isNew() ? newCollectionIcon : collectionIcon;
		} else if (element instanceof IndexNode) {
			IndexNode indexNode = (IndexNode)element;
			if (indexNode.isPlaceholder()) {
				return null;
			}
			return indexIcon;
		}
		// Anything not recognised gets the base class's default image.
		return super.getImage(element);
	}

	/**
	 * TreeNode.getColor falls back to the parent's colour when a node has none of its own, so
	 * colouring a connection or database also tints its descendants.
	 */
	public Color getForeground(Object element) {
		if (element instanceof TreeNode) {
			TreeNode node = (TreeNode)element;
			return node.getColor();
		}
		return super.getForeground(element);
	}

}
