package app.utils;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Operations of a script editor.
 * All methods should be called from a UI thread.
 */
public interface ScriptEditor {
	
	/**
	 * Model behind the editor text.
	 */
	public EditorModel getEditorModel();
	/**
	 * @return Returns the raw editor text, or null if it cannot be returned.
	 */
	public String getScriptText();

	/**
	 * Sets the script name.
	 * @param fileName The file name, or null for an unsaved script.
	 */
	public void setScriptName(String fileName);

	/**
	 * Is the current model different than the model on file?
	 * @return If true, the scripts are different.
	 */
	public boolean isDirty();

	/**
	 * Make the tab associated with the document indicate saved or unsaved.
	 * @param dirty Indicates current saved state (true=unsaved, false=saved)
	 */
	public void setDirty(boolean dirty);

	/**
	 * Is the current model the same as the model on file?
	 * @return If true, the scripts are the same.
	 */
	public boolean isSaved();
	
	/**
	 * If the value is true, switch the tab to read-only; otherwise, read-write.
	 * @param readonly  True, if the script tab should switch to read-only
	 */
	public void setReadOnly(boolean readonly);

	/**
	 * This method cannot guarantee success in showing this message, since a modal dialog 
	 * may be open that will hide the error.
	 * @param errorTitle The error summary
	 * @param errorDetails The full error details
	 */
	public void reportError(String errorTitle, Exception errorDetails);

	/**
	 * Whether a copy of the text may be performed
	 */
	public boolean canCopy();

	/**
	 * Reads the text of a script.
	 * @param scriptPath  The script file
	 * @return The script text, or null if nothing was loaded.
	 */
	public String loadScriptText(String scriptPath) throws Exception;
	
	/**
	 * Inserts script text into the editor
	 * 
	 * @param fileName	The file name, or null
	 * @param scriptContent	The script text
	 * @return True, if the text was inserted.
	 */
	public boolean insertScriptText(String fileName, String scriptContent) throws Exception;

	/**
	 * Converts the script text in the editor to a string that can be saved.  In most
	 * cases, the identity of this method, but sometimes you need to translate.
	 * 
	 * @return The value of the string to store into a file.
	 * @throws Exception
	 */
	public String getScriptForCopy() throws Exception;

	/**
	 * Validates the editor content, and shows a prompt to save or discard or cancel if the current query text is inconsistent
	 * 
	 * @param filenameSuggestion
	 * @param confirmTitle A title for the Confirm Save dialog.
	 * @return True, if current script text is validated to be up-to-date, saved, or consistent with the model.
	 * @throws Exception
	 */
	public boolean validateScript(String filenameSuggestion, String confirmTitle) throws Exception;
	
	/**
	 * Gets the shell of the editor.
	 */
	public Shell getShell();

	/**
	 * A null result means nothing was loaded and the editor is left as it was.
	 */
	default void loadScript(String fileName) throws Exception {
		String content = loadScriptText(fileName);
		// NOTE: If null, then nothing was loaded.
		if (content != null) {
			if (insertScriptText(fileName, content)) {
				// Only after a successful insert: the editor matches the file, so it is marked saved,
				// read-write, and takes the file name.
				this.setDirty(false);
				setReadOnly(false);
				setScriptName(fileName);
			}
		}
	}

	/**
	 * Returns silently when copying is not allowed; if getScriptForCopy() fails, the error is
	 * reported and the clipboard is left unchanged.
	 */
	default void copyScript() {
		if (!canCopy()) {
			return;
		}
		
		String content;
		try {
			content = getScriptForCopy();
		} catch (Exception e) {
			reportError("Failed to copy script", e);
			return;
		}
		
		// Display.getCurrent() is null off the UI thread, which is one reason these methods must
		// run on it.
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		TextTransfer textTransfer = TextTransfer.getInstance();
		clipboard.setContents(new Object[]{ content }, new Transfer[]{ textTransfer });
		clipboard.dispose();
	}

	default void pasteScript() {
		// Returning early leaves the editor unchanged when the current script may not be replaced.
		if (!t3.dataman.actions.ActionHost.getCurrent().canReplaceScript(this))
			return;
		
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		TextTransfer textTransfer = TextTransfer.getInstance();
		Object clipboardData = clipboard.getContents(textTransfer);
		clipboard.dispose();
		// An empty clipboard or non-text content is ignored without a message.
		if (!(clipboardData instanceof String)) {
			return;
		}
		String content = (String) clipboardData;
		try {
			// Pasted text has no file, so the name is cleared and the script is marked dirty.
			if (insertScriptText(null, content)) {
				setDirty(true);
				setReadOnly(false);
				setScriptName(null);
			}
		} catch (Exception e){
			reportError("Failed to paste script", e);
		}
	}

	void setScriptText(String content);
}
