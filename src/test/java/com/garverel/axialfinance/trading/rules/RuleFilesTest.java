/*
 * Tests the rules editor's storage and widgets against one data folder shared by the whole class.
 * The BeforeAll method installs the component manager and the indicator and signal factories in
 * ContexteBourse, and every test relies on them. The first test creates, edits and copies a rule
 * through RuleFileStore and RuleRegistry, reloads the rule files into a map and walks the
 * condition tree. The others add a first node to an empty tree, press a kind icon in RulesEditor,
 * and import an archive holding a mode-2 rule through RuleFileImporter, reading the message that
 * is shown.
 */
package com.garverel.axialfinance.trading.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.downloads.QuoteDialogs;
import com.garverel.axialfinance.trading.AbstractWindow;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.condition.CompositeConditionNode;
import com.garverel.axialfinance.trading.condition.ConditionNode;
import com.garverel.axialfinance.trading.condition.OrNode;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.condition.StrategyTreePanel;
import com.garverel.axialfinance.trading.indicateurs.IndicateurFactory;
import com.garverel.axialfinance.trading.signal.Signal;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.axialfinance.trading.signal.SignalFactory;
import com.garverel.commun.archive.FileSelection;
import com.garverel.commun.archive.ZipArchive;
import com.garverel.commun.i18n.Messages;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A rule made, edited and duplicated in the rules editor is saved in its file and read
 * back with its condition tree at the next start.
 */
class RuleFilesTest {

    /**
     * Static so that BeforeAll can use it; all tests in the class share this one folder.
     */
    @TempDir
    static Path dataFolder;

    @BeforeAll
    static void startProgramComponents() {
        // The path ends with a separator, so file names can be appended to it directly.
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        // Components are built from conf.properties; the factories below are looked up by name
        // from it.
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        ContexteBourse.setIndicateurFactory(
                (IndicateurFactory) ContexteBourse.getComponentManager().getComponent("indicateur.Factory"));
        ContexteBourse.setSignalFactory((SignalFactory) ContexteBourse.getComponentManager().getComponent("signal.Factory"));
    }

    /**
     * Builds a condition node that calls the definition with its own Parametres, so the two nodes
     * in the first test keep n = 3 and n = 5 apart.
     */
    private static Signal2 rise(Signal definition, int n) {
        Parametres values = new Parametres();
        values.setInt("n", n);
        return new Signal2(definition, values);
    }

    @Test
    void editedAndDuplicatedRulesAreReadBack() {
        // Keyed n, the same name that rise sets and the assertions read back.
        Parameter n = new Parameter("n", ParamType.INT);
        n.setKey("n");
        Signal definition = new Signal("TFRISE", "rise", new Parameter[] {n}, "CLO(n) > CLO(n+1)", "", "", 2);
        // The definition is added to the shared signal factory before any rule uses it.
        ContexteBourse.getSignalFactory().addSignal(definition);

        // "New", then the tree is edited and saved, then "Duplicate", as the editor's buttons do.
        RuleFileStore store = new RuleFileStore();
        Strategy2 rule = store.createRule();
        // The entry is created before the tag and tree are set, and updateRule runs after them, so
        // the file read later must hold the edited state.
        RuleRegistry.getInstance().createRuleEntry(rule);
        // The tag contains an ampersand and angle brackets, which must be escaped in the file.
        rule.setTag("Rise & <volume>");
        rule.getRoot().addChild(rise(definition, 3));
        OrNode either = new OrNode();
        // The OR branch is switched off before saving; the reload must keep that flag.
        either.setDeactivated(true);
        either.addChild(rise(definition, 5));
        rule.getRoot().addChild(either);
        RuleRegistry.getInstance().updateRule(rule);
        // The copy gets its own name, and its tag gets the suffix Copy(1), as the assertion below
        // expects.
        Strategy2 copy = store.copyRule(rule);
        RuleRegistry.getInstance().createRuleEntry(copy);

        Map<String, Strategy2> loaded = new HashMap<>();
        // A fresh store reads the rule files into a map keyed by rule name; the original and its
        // copy give a size of 2.
        new RuleFileStore().loadRules(loaded);
        assertEquals(2, loaded.size());
        assertEquals("Rise & <volume> Copy(1)", loaded.get(copy.getName()).getTag());
        Strategy2 back = loaded.get(rule.getName());
        assertEquals("Rise & <volume>", back.getTag());
        // Children come back in the order they were added: the signal call first, then the OR
        // group.
        Iterator<ConditionNode> children = back.getRoot().getChildren().iterator();
        Signal2 first = (Signal2) children.next();
        assertEquals("TFRISE", first.getCode());
        assertEquals(3, first.getParametres().getInt("n"));
        // The second child is a composite node whose own first child is the call with n = 5.
        CompositeConditionNode group = (CompositeConditionNode) children.next();
        assertTrue(group instanceof OrNode);
        assertTrue(group.isDeactivated(), "a switched-off branch stays off");
        assertEquals(5, ((Signal2) group.getChildren().iterator().next()).getParametres().getInt("n"));

        // Deleting through the registry must remove both the file on disk and the registry entry.
        RuleRegistry.getInstance().deleteRule(copy);
        assertFalse(RuleFiles.getRuleFile(copy).exists());
        assertNull(RuleRegistry.getInstance().getRule(copy.getName()));
    }

    @Test
    void firstConditionIsAddedToANewRule() {
        Strategy2 rule = new RuleFileStore().createRule();
        // An empty anonymous AbstractWindow serves as the panel's owner.
        StrategyTreePanel tree = new StrategyTreePanel(new AbstractWindow() {});
        tree.setStrategy(rule, false);
        // "Add" with nothing selected, as in the editor of a new rule.
        tree.addNode("X");
        // With nothing selected the node goes under the root, which gives it exactly one child.
        assertEquals(1, rule.getRoot().getChildren().size());
    }

    @Test
    void clickingAKindsColourIconGivesTheRuleThatKind() throws Exception {
        Strategy2 rule = new RuleFileStore().createRule();
        RuleRegistry.getInstance().createRuleEntry(rule);
        // The editor opens on the first rule of the list.
        Strategy2 shown = RuleRegistry.getInstance().sortedRules().get(0);
        // Starting from KIND_NONE means the final kind can only come from the click.
        shown.setKind(Strategy2.KIND_NONE);
        // The editor is built, clicked and disposed inside one task on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            RulesEditor editor = new RulesEditor();
            // The panel is found by the simple name of its class.
            JPanel kinds = QuoteDialogs.findWhere(editor.getFrame(), JPanel.class,
                    p -> p.getClass().getSimpleName().equals("TypeSelectorPanel"));
            // The icons under the buttons of kinds 0, 2, 1 and 3; the last one is pressed.
            JLabel icon = (JLabel) kinds.getComponent(7);
            // The press is dispatched directly to the label rather than queued, so its handler
            // runs before the frame is disposed.
            icon.dispatchEvent(new MouseEvent(icon, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
            editor.getFrame().dispose();
        });
        // The created rule is removed again; the kind is checked on the rule that was shown.
        RuleRegistry.getInstance().deleteRule(rule);
        assertEquals(Strategy2.KIND_THREE, shown.getKind());
    }

    @Test
    void aLockedRuleInAnArchiveIsReportedAsAWrongFile() throws Exception {
        // An archive written as the export writes it, holding a rule in mode 2.
        Strategy2 locked = new RuleFileStore().createRule();
        // The rule is put in mode 2 before saving, and the import must refuse it.
        locked.setMode(2);
        new RuleFileStore().saveRule(locked);
        File archive = new File(dataFolder.toFile(), "Regle-locked.rglax");
        File ruleFile = RuleFiles.getRuleFile(locked);
        ZipArchive zip = new ZipArchive(archive);
        // The entry path is the rule's folder name plus its file name, relative to the folder
        // above, so the archive holds the rule inside its subfolder.
        zip.addSelection(new FileSelection(ruleFile.getParentFile().getParentFile(), ruleFile.getParentFile().getName() + "/" + ruleFile.getName(), null));
        zip.compress();
        // The rule file is deleted, so the rule exists only inside the archive.
        ruleFile.delete();

        // The importer is built on the event thread; the test then waits for the window holding
        // its JFileChooser.
        SwingUtilities.invokeLater(() -> new RuleFileImporter(null));
        JFileChooser chooser = QuoteDialogs.find(QuoteDialogs.awaitWindowHolding(JFileChooser.class), JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            // Selecting and approving the archive runs the import on the event thread.
            chooser.setSelectedFiles(new File[] {archive});
            chooser.approveSelection();
        });
        // The first option pane carries the wrong-file message naming the archive; a second pane
        // follows and is closed on the last line.
        Window first = QuoteDialogs.awaitWindowHolding(JOptionPane.class);
        String shown = String.valueOf(QuoteDialogs.find(first, JOptionPane.class).getMessage());
        SwingUtilities.invokeAndWait(first::dispose);
        // The message is the localized wrong-file text, then " : ", then the archive's file name.
        assertEquals(Messages.getLocalizedString("mes.filewrong") + " : Regle-locked.rglax", shown);
        SwingUtilities.invokeAndWait(QuoteDialogs.awaitWindowHolding(JOptionPane.class)::dispose);
    }
}
