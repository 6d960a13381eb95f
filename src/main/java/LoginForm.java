/*
 * Collects an account name, password, gender and avatar choice on a form. On the login or register
 * command it copies them into GameConfig, moves the canvas to the server list and queues network
 * command 1 or 0 for NetworkThread. When the remember box is ticked, the four values are written
 * as one record to the record store "CMF", and the constructor reads that record back to prefill
 * the form. saveAccount and loadAccount must therefore keep the same field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

final class LoginForm extends Form implements CommandListener {
    private MainCanvas gameCanvas;
    private Command registerCommand;
    private Command loginCommand;
    private Command backCommand;
    private TextField accountField;
    private TextField passwordField;
    private ChoiceGroup genderGroup;
    private ChoiceGroup avatarGroup;
    private ChoiceGroup rememberGroup;

    public LoginForm(MainCanvas gameCanvas) {
        super("");
        this.gameCanvas = gameCanvas;
        this.genderGroup = new ChoiceGroup(null, Choice.EXCLUSIVE);
        this.genderGroup.append("男", null);
        this.genderGroup.append("女", null);
        this.avatarGroup = new ChoiceGroup("选择头像", Choice.EXCLUSIVE);
        this.avatarGroup.append("头像一", null);
        this.avatarGroup.append("头像二", null);
        this.avatarGroup.append("头像三", null);
        this.avatarGroup.append("头像四", null);
        this.avatarGroup.append("头像五", null);
        this.avatarGroup.append("头像六", null);
        this.avatarGroup.append("头像七", null);
        this.avatarGroup.append("头像八", null);
        this.avatarGroup.append("头像九", null);
        this.rememberGroup = new ChoiceGroup(null, Choice.MULTIPLE);
        this.rememberGroup.append("记住账号和密码", null);
        // Both text fields hold at most 9 characters, so the values saved from them also fit when
        // they are loaded back.
        this.accountField = new TextField("账号:", "", 9, TextField.ANY);
        this.passwordField = new TextField("密码:", "", 9, TextField.PASSWORD);
        this.loginCommand = new Command("登陆", Command.SCREEN, 1);
        this.registerCommand = new Command("注册", Command.SCREEN, 2);
        this.backCommand = new Command("后退", Command.BACK, 3);
        // The append order sets the on-screen order: account, password, gender, remember box, then
        // the avatar list.
        append(this.accountField);
        append(this.passwordField);
        append(this.genderGroup);
        append(this.rememberGroup);
        append(this.avatarGroup);
        addCommand(this.loginCommand);
        addCommand(this.registerCommand);
        addCommand(this.backCommand);
        setCommandListener(this);
        // This runs last because it writes into the fields and groups created above; with no saved
        // record they keep their empty text and the first option selected in each exclusive group.
        loadAccount();
    }

    public final void commandAction(Command command, Displayable displayable) {
        // The remember box is the only element of a MULTIPLE group, so flag 0 tells whether it is
        // ticked; it is read once for whichever command arrived.
        boolean[] remember = new boolean[1];
        this.rememberGroup.getSelectedFlags(remember);
        // Register and login differ only in the byte queued for NetworkThread, 0 for register and
        // 1 for login. Saving happens only when the box is ticked; otherwise any earlier record is
        // left as it was.
        if (command == this.registerCommand) {
            if (remember[0])
                saveAccount(this.accountField.getString(), this.passwordField.getString(), String.valueOf(this.genderGroup.getSelectedIndex()), String.valueOf(this.avatarGroup.getSelectedIndex()));
            GameConfig.userName = this.accountField.getString();
            GameConfig.password = this.passwordField.getString();
            // Gender is kept as the selected index in text form, "0" or "1"; the avatar index is
            // saved but not copied into GameConfig.
            GameConfig.gender = String.valueOf(this.genderGroup.getSelectedIndex());
            this.gameCanvas.hallScreen.enterServerList();
            this.gameCanvas.midlet.display.setCurrent(this.gameCanvas);
            NetworkThread.enqueueCommand((byte) 0);
            // Clearing comes last because the lines before it still read the fields;
            // ScreenController.openLoginForm builds a new form for each visit.
            clearFields();
        } else if (command == this.loginCommand) {
            if (remember[0])
                saveAccount(this.accountField.getString(), this.passwordField.getString(), String.valueOf(this.genderGroup.getSelectedIndex()), String.valueOf(this.avatarGroup.getSelectedIndex()));
            GameConfig.userName = this.accountField.getString();
            GameConfig.password = this.passwordField.getString();
            GameConfig.gender = String.valueOf(this.genderGroup.getSelectedIndex());
            this.gameCanvas.hallScreen.enterServerList();
            this.gameCanvas.midlet.display.setCurrent(this.gameCanvas);
            NetworkThread.enqueueCommand((byte) 1);
            clearFields();
        } else if (command == this.backCommand) {
            this.gameCanvas.screenController.showMenu();
            this.gameCanvas.midlet.display.setCurrent(this.gameCanvas);
            clearFields();
        }
    }

    /**
     * Drops the references to the commands and items and requests a collection, so commandAction
     * and loadAccount must not run on this instance afterwards.
     */
    private void clearFields() {
        this.registerCommand = null;
        this.loginCommand = null;
        this.backCommand = null;
        this.accountField = null;
        this.passwordField = null;
        this.genderGroup = null;
        this.avatarGroup = null;
        this.rememberGroup = null;
        Runtime.getRuntime().gc();
    }

    /**
     * Reads record 1 and fills the form in the order saveAccount wrote it. A missing store or
     * record makes openRecordStore or getRecord throw before the count check, and the empty catch
     * then leaves the form as the constructor built it. A failure part-way also skips the close
     * calls.
     */
    public final void loadAccount() {
        try {
            RecordStore recordStore;
            byte[] data = (recordStore = RecordStore.openRecordStore("CMF", false)).getRecord(1);
            ByteArrayInputStream record = new ByteArrayInputStream(data);
            DataInputStream stream = new DataInputStream(record);
            if (recordStore.getNumRecords() > 0) {
                this.accountField.setString(stream.readUTF());
                this.passwordField.setString(stream.readUTF());
                // Stored indices pass through ImageLoader.parseIntOrZero before selection; an
                // index outside the group makes setSelectedIndex throw, which ends the load.
                this.genderGroup.setSelectedIndex(ImageLoader.parseIntOrZero(stream.readUTF()), true);
                this.avatarGroup.setSelectedIndex(ImageLoader.parseIntOrZero(stream.readUTF()), true);
                // A stored record only exists if remember was ticked, so the box is shown ticked
                // again.
                this.rememberGroup.setSelectedIndex(0, true);
            } else {
                this.accountField.setString("");
                this.passwordField.setString("");
                this.rememberGroup.setSelectedIndex(0, false);
            }
            stream.close();
            record.close();
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Serialises the four strings with writeUTF into one byte array and keeps it as the store's
     * single record, creating the store when it is absent. An empty store gets the record through
     * addRecord, which in a fresh store assigns ID 1. Otherwise record 1 is overwritten, which is
     * the ID loadAccount reads.
     */
    public final void saveAccount(String userName, String password, String gender, String headImage) {
        RecordStore recordStore = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(out);
            recordStore = RecordStore.openRecordStore("CMF", true);
            os.writeUTF(userName);
            os.writeUTF(password);
            os.writeUTF(gender);
            os.writeUTF(headImage);
            byte[] b = out.toByteArray();
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(b, 0, b.length);
            } else {
                recordStore.setRecord(1, b, 0, b.length);
            }
            os.close();
            out.close();
        } catch (RecordStoreFullException e) {
            System.out.println("存储空间已满");
        } catch (Exception e) {
            System.out.println("保存用户信息时其它错误");
        } finally {
            try {
                // This runs on every path; if openRecordStore threw, recordStore is still null and
                // the resulting exception is swallowed here.
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
