/*
 * Swing dialogs for crash reporting, with text from the "lang" resource bundle read as UTF-8.
 * canReport asks a yes/no question about sending a report. showErrorWindow shows a message chosen
 * by report type together with the stack trace. Both build their content through createBody, which
 * adds the trace area only when a throwable is given.
 */
package dk.pelnevik.truestarter.bootstrap.gui;

import dk.pelnevik.truestarter.bootstrap.CharsetResourceBundleControl;
import dk.pelnevik.truestarter.bootstrap.crash.ReportHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.TextAction;

public class ReportHandlerImpl implements ReportHandler {

    @Override
    public boolean canReport() {
        // The bundle is loaded on every call, and getString throws MissingResourceException if a
        // key is absent.
        ResourceBundle lang = ResourceBundle.getBundle("lang", new CharsetResourceBundleControl(StandardCharsets.UTF_8));
        String title = lang.getString("report.send.title");
        String message = lang.getString("report.send.message");
        JPanel body = createBody(title, message, null);
        int answer = JOptionPane.showConfirmDialog(null, body, title, JOptionPane.YES_NO_OPTION);
        // Only an explicit Yes returns true; No, or closing the dialog, counts as a refusal.
        return answer == JOptionPane.YES_OPTION;
    }

    @Override
    public void showErrorWindow(ReportType reportType, Throwable e) {
        ResourceBundle lang = ResourceBundle.getBundle("lang", new CharsetResourceBundleControl(StandardCharsets.UTF_8));
        // Keys come from the lowercased type name, so a constant named UPDATE would read
        // "error.type.update.title". Locale.ENGLISH keeps the lowercasing the same under locales
        // such as Turkish.
        String title = lang.getString("error.type." + reportType.toString().toLowerCase(Locale.ENGLISH) + ".title");
        String message = lang.getString("error.type." + reportType.toString().toLowerCase(Locale.ENGLISH) + ".message");
        JPanel body = createBody(title, message, e);
        JOptionPane.showMessageDialog(null, body, title, JOptionPane.INFORMATION_MESSAGE);
    }

    private JPanel createBody(String title, String message, Throwable e) {
        ResourceBundle lang = ResourceBundle.getBundle("lang", new CharsetResourceBundleControl(StandardCharsets.UTF_8));
        JPanel rootPanel = new JPanel(new BorderLayout());
        // The html wrapper makes the JLabel wrap long text and render any markup in the message.
        rootPanel.add(new JLabel("<html>" + message + "</html>"), BorderLayout.PAGE_START);

        // Without a throwable, the panel holds only the message and keeps its natural size.
        if (e == null) {
            return rootPanel;
        }

        rootPanel.setPreferredSize(new Dimension(400, 200));
        JTextArea exceptionTextArea = new JTextArea();
        StringWriter stringWriter = new StringWriter();
        // Captures the full printed trace, including any causes, as plain text.
        e.printStackTrace(new PrintWriter(stringWriter));
        exceptionTextArea.setText(stringWriter.getBuffer().toString());
        exceptionTextArea.setEditable(false);

        JPopupMenu rmbMenu = new JPopupMenu();
        // The popup offers copy and select-all with localized labels, and both act on the text
        // component where the event occurred.
        DefaultEditorKit.CopyAction copyAction = new DefaultEditorKit.CopyAction();
        copyAction.putValue(Action.NAME, lang.getString("textField.copy"));
        rmbMenu.add(copyAction);
        TextAction selectAllAction = new TextAction(lang.getString("textField.selectAll")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                this.getTextComponent(e).selectAll();
            }
        };
        rmbMenu.add(selectAllAction);
        // Any click selects the whole trace, so a following copy takes all of it.
        exceptionTextArea.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                exceptionTextArea.selectAll();
            }
        });
        exceptionTextArea.setComponentPopupMenu(rmbMenu);

        JScrollPane exceptionTextPanel = new JScrollPane(exceptionTextArea);
        // Width 0 leaves sizing to the BorderLayout center, which stretches the pane across the
        // 400x200 root.
        exceptionTextPanel.setPreferredSize(new Dimension(0, 200));
        rootPanel.add(exceptionTextPanel, BorderLayout.CENTER);
        return rootPanel;
    }
}
