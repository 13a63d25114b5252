/*
 * Stand-in for the Dropbox service (its server can't be had here): each account's app folder is a
 * local directory <root>/<account name>, and the account last linked to the app is kept in
 * <root>/linked_account. The app names root (FileUtils, setting BP_DROP_BOX_FOLDER);
 * DropBoxLinkActivity stands in for Dropbox's sign-in page.
 */
package dropbox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class DropBox {

    private final File root;

    public DropBox(File root) {
        this.root = root;
    }

    private File folder(String accountName) {
        return new File(root, accountName);
    }

    /** Links the account to the app: makes its app folder and records it as the linked account. */
    public void link(String accountName) throws IOException {
        folder(accountName).mkdirs();
        write(new File(root, "linked_account"), accountName.getBytes("UTF-8"));
    }

    /** The account last linked, or null when none is. */
    public String getLinkedAccount() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(new File(root, "linked_account")), "UTF-8"))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    public boolean isLinked(String accountName) {
        return accountName.equals(getLinkedAccount());
    }

    /** Puts the file in the account's folder, replacing one of the same name. */
    public File upload(String accountName, String name, byte[] content) throws IOException {
        if (!isLinked(accountName)) {
            throw new IOException("Dropbox account not linked: " + accountName);
        }
        File file = new File(folder(accountName), name);
        write(file, content);
        return file;
    }

    /** The files in the account's folder; none when it is not linked. */
    public File[] list(String accountName) {
        File[] files = isLinked(accountName) ? folder(accountName).listFiles() : null;
        return (files != null) ? files : new File[0];
    }

    private static void write(File file, byte[] content) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }
}
