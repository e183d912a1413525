package dk.pelnevik.truestarter.bootstrap.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;

import dk.pelnevik.truestarter.bootstrap.CharsetResourceBundleControl;
import dk.pelnevik.truestarter.bootstrap.crash.ReportHandler;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class LangBundleTest {
    @Test
    void everyReportTypeAndDialogTextIsInTheBundle() {
        ResourceBundle lang = ResourceBundle.getBundle("lang", new CharsetResourceBundleControl(StandardCharsets.UTF_8));
        for (ReportHandler.ReportType type : ReportHandler.ReportType.values()) {
            String prefix = "error.type." + type.toString().toLowerCase(Locale.ENGLISH);
            assertFalse(lang.getString(prefix + ".title").isEmpty(), prefix);
            assertFalse(lang.getString(prefix + ".message").isEmpty(), prefix);
        }
        for (String key : new String[]{"report.send.title", "report.send.message", "textField.copy", "textField.selectAll"}) {
            assertFalse(lang.getString(key).isEmpty(), key);
        }
    }
}
