/*
 * Embeds a JavaFX web browser in a Swing panel. The constructor prepares the icons, the
 * configuration and the window state on the calling thread, then hands the scene to the JavaFX
 * thread, where BrowserPane builds the web view, the toolbar and every engine listener. The pane
 * loads the address last saved under "browser.url." plus the window id. Load-worker events return
 * to Swing listeners as a "running" property change. History changes keep the address box, the
 * saved address and the back and forward buttons in step. The engine stays null until the
 * scheduled task runs, so getTitle and clearPage check for null.
 */
package com.garverel.axialfinance.graphiques.browser;

import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.icons.ChevronRightIcon;
import com.garverel.axialfinance.commons.icons.MirroredIcon2;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.commun.i18n.Messages;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebHistory;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

import org.apache.commons.configuration.Configuration;

public class BrowserPanel extends JFXPanel {
    private Logger logger;
    /**
     * Assigned inside BrowserPane's constructor on the JavaFX thread; it is null from construction
     * until that runLater task has run.
     */
    private WebEngine engine;
    private Scene scene;
    private BrowserWindowState windowState;
    /**
     * Separate from the component's own change support, so only listeners registered through the
     * addPropertyChangeListener override receive the "running" events fired here.
     */
    private PropertyChangeSupport changes;
    private ImageView backIcon;
    private ImageView forwardIcon;
    /**
     * Shared data configuration, in which the current address of each browser window is stored per
     * window id.
     */
    private Configuration config;
    
    public BrowserPanel(final BrowserFrame browserFrame) {
        super();
        this.logger = Logger.getLogger(this.getClass().getName());
        this.changes = new PropertyChangeSupport(this);
        // The Swing icons are drawn at 14 by 14 in the button icon colour and converted to JavaFX
        // images for the toolbar buttons.
        this.backIcon = new ImageView(SwingFXUtils.toFXImage(new MirroredIcon2(14, 14, ColorPalette.getButtonIconColor()).getImage(), null));
        this.forwardIcon = new ImageView(SwingFXUtils.toFXImage(new ChevronRightIcon(14, 14, ColorPalette.getButtonIconColor()).getImage(), null));
        this.config = PreferencesStore.getInstance().getDataConfiguration();
        // Precondition: the frame's getFrameType must already return a BrowserWindowState, or the
        // cast fails.
        this.windowState = (BrowserWindowState)browserFrame.getFrameType();
        // Stops the JavaFX runtime from shutting down when its last window closes, so this and
        // later panels can keep using it.
        Platform.setImplicitExit(false);
        // JavaFX nodes such as WebView are built on the JavaFX application thread, so the 750 by
        // 500 scene is created there and attached once it exists.
        Platform.runLater(() -> {
            this.scene = new Scene(new BrowserPane(), 750.0, 500.0, Color.web("#666970"));
            this.setScene(this.scene);
        });
    }
    
    public void release() {
    }
    
    public void clearPage() {
        Platform.runLater(() -> {
            if (this.engine != null) {
                // Runs on the JavaFX thread because the engine may only be used there; loading
                // null empties the page.
                this.engine.load(null);
            }
        });
    }
    
    // Prefixes "http://" when the address has no http/https scheme
    private String normalizeUrl(String address) {
        if (address != null && !address.startsWith("http")) {
            return "http://" + address;
        }
        return address;
    }
    
    public String getTitle() {
        // Returns null before the scene task has created the engine, and otherwise the engine's
        // current title, which may also be null.
        return (this.engine != null) ? this.engine.getTitle() : null;
    }
    
    @Override
    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener propertyChangeListener) {
        // Routes listeners to the panel's own support, because that is where BrowserPane fires
        // "running".
        this.changes.addPropertyChangeListener(propertyName, propertyChangeListener);
    }
    
    /**
     * Root of the scene: a toolbar with the history buttons, the address box and a progress label,
     * placed above the web view.
     */
    private class BrowserPane extends Region
    {
        final WebView webView;
        final Button backButton;
        final Button forwardButton;
        final Label label;
        final Button toggleButton;
        final WebView popupView;
        final ComboBox<String> addressBox;
        /**
         * The toggle button is shown again after a successful load only while this is true.
         */
        private boolean toggleVisible;
        private HBox toolbar;
        
        public BrowserPane() {
            this.webView = new WebView();
            this.toggleButton = new Button("Toggle Previous Docs");
            this.popupView = new WebView();
            this.addressBox = new ComboBox<>();
            this.label = new Label();
            this.toggleVisible = false;
            this.getStyleClass().add("browser");
            // From here on the outer panel's getTitle and clearPage act on this view's engine.
            BrowserPanel.this.engine = this.webView.getEngine();
            this.backButton = new Button();
            this.backButton.setGraphic(BrowserPanel.this.backIcon);
            // Both history buttons start disabled; updateButtons enables them once the history has
            // entries on that side.
            this.backButton.setDisable(true);
            this.forwardButton = new Button();
            this.forwardButton.setGraphic(BrowserPanel.this.forwardIcon);
            this.forwardButton.setDisable(true);
            this.addressBox.setPrefWidth(750.0);
            this.addressBox.setEditable(true);
            (this.toolbar = new HBox()).setAlignment(Pos.CENTER);
            this.toolbar.setSpacing(5.0);
            this.toolbar.getChildren().add(this.backButton);
            this.toolbar.getChildren().add(this.forwardButton);
            this.toolbar.getStyleClass().add("browser-toolbar");
            this.toolbar.getChildren().add(new Text(Messages.getLocalizedString("word.address") + " :"));
            this.toolbar.getChildren().add(this.addressBox);
            this.toolbar.getChildren().add(this.label);
            this.backButton.setOnAction(actionEvent -> this.goBack());
            this.forwardButton.setOnAction(actionEvent -> this.goForward());
            // The progress label uses the default font face at 80% of its size, in grey.
            this.label.setFont(new Font(this.label.getFont().getName(), this.label.getFont().getSize() * 0.8));
            this.label.setTextFill(Color.GRAY);
            // Keeps room for a five-character progress text such as " 100%".
            this.label.setMinWidth(50.0);
            BrowserPanel.this.engine.getLoadWorker().runningProperty().addListener((observableValue, wasRunning, running) -> {
                // Relays the JavaFX flag as a Swing property change; it fires on the JavaFX
                // thread, so the frame's listener also runs there.
                BrowserPanel.this.changes.firePropertyChange("running", wasRunning, running);
                if (Boolean.FALSE.equals(running)) {
                    // Clears the progress text once a load stops, whether it succeeded or not.
                    this.label.setText("");
                }
                return;
            });
            BrowserPanel.this.engine.getLoadWorker().messageProperty().addListener((observableValue, oldMessage, message) -> {
                // Null and blank worker messages are skipped, and the rest are logged at info
                // level.
                if (message == null) {
                    return;
                }
                else {
                    if (message.trim().isEmpty()) {
                        return;
                    }
                    else {
                        BrowserPanel.this.logger.info("Navigateur: " + message);
                    }
                }
            });
            // Shows the load progress; once 100% is reached it stays until a new load restarts at 0
            BrowserPanel.this.engine.getLoadWorker().progressProperty().addListener(new ChangeListener<Number>() {
                // Per-listener flag telling whether the current load has already reached full
                // progress.
                boolean done = false;
                
                @Override
                public void changed(final ObservableValue<? extends Number> observableValue, final Number oldProgress, final Number progress) {
                    // The reset at zero comes before the done check, so a new load shows progress
                    // again.
                    if (progress.doubleValue() == 0.0) {
                        this.done = false;
                    }
                    if (this.done) {
                        return;
                    }
                    else {
                        // A progress of 0.42 gives "42%", padded to width five as "  42%".
                        BrowserPane.this.label.setText(String.format("%5s", (int)(progress.doubleValue() * 100.0) + "%"));
                        // For progress between 0 and 1, intValue is 1 only at full completion.
                        if (progress.intValue() == 1) {
                            this.done = true;
                        }
                    }
                }
            });
            // Calls toggleDisplay('PrevRel') in the loaded page, so it only works on pages that
            // define that function.
            this.toggleButton.setOnAction(actionEvent -> BrowserPanel.this.engine.executeScript("toggleDisplay('PrevRel')"));
            this.popupView.setPrefSize(120.0, 80.0);
            // Every popup reuses one small view, added to the toolbar the first time; returning
            // its engine makes the popup load there instead of in a new window.
            BrowserPanel.this.engine.setCreatePopupHandler(popupFeatures -> {
                this.popupView.setFontScale(0.8);
                if (!this.toolbar.getChildren().contains(this.popupView)) {
                    this.toolbar.getChildren().add(this.popupView);
                }
                return this.popupView.getEngine();
            });
            // Keeps the address list in step with the history and remembers the current address
            BrowserPanel.this.engine.getHistory().getEntries().addListener((ListChangeListener.Change<? extends WebHistory.Entry> change) -> {
                // next() must be called before the removed and added lists can be read; only the
                // first change group of each notification is handled.
                change.next();
                for (WebHistory.Entry entry : change.getRemoved()) {
                    this.addressBox.getItems().remove(entry.getUrl());
                }
                for (WebHistory.Entry entry : change.getAddedSubList()) {
                    this.addressBox.getItems().add(entry.getUrl());
                    // When several entries are added, the editor ends up showing the last one's
                    // URL.
                    this.addressBox.getEditor().setText(entry.getUrl());
                }
                // Saves whatever the editor now shows, so reopening a window with the same id
                // starts on that address.
                BrowserPanel.this.config.setProperty("browser.url." + BrowserPanel.this.windowState.getId(), this.addressBox.getEditor().getText());
                this.updateButtons();
                return;
            });
            this.addressBox.setOnAction(actionEvent -> {
                // The typed text is normalized, loaded and saved at once, without waiting for the
                // load to reach the history.
                final String url = BrowserPanel.this.normalizeUrl(this.addressBox.getEditor().getText());
                BrowserPanel.this.engine.load(url);
                BrowserPanel.this.config.setProperty("browser.url." + BrowserPanel.this.windowState.getId(), url);
            });
            BrowserPanel.this.engine.getLoadWorker().stateProperty().addListener((observableValue, oldState, newState) -> {
                // Removed on every state change, so the button appears at most once and only after
                // a successful load.
                this.toolbar.getChildren().remove(this.toggleButton);
                if (newState == Worker.State.SUCCEEDED) {
                    ((JSObject)BrowserPanel.this.engine.executeScript("window")).setMember("app", new AppBridge());
                    if (this.toggleVisible) {
                        this.toolbar.getChildren().add(this.toggleButton);
                    }
                }
                return;
            });
            // A window with no saved address starts on the default search page.
            final String startUrl = BrowserPanel.this.config.getString("browser.url." + BrowserPanel.this.windowState.getId(), "http://www.google.com");
            // The load starts inside the constructor, which runs on the JavaFX thread from the
            // scene task.
            BrowserPanel.this.engine.load(startUrl);
            this.addressBox.getEditor().setText(startUrl);
            this.getChildren().add(this.webView);
            this.getChildren().add(this.toolbar);
        }
        
        protected void layoutChildren() {
            final double width = this.getWidth();
            final double height = this.getHeight();
            // The toolbar gets its preferred height at the current width and the web view gets the
            // rest; in a 500 pixel pane with a 30 pixel toolbar, the view starts at y 30 and is
            // 470 high.
            final double prefHeight = this.toolbar.prefHeight(width);
            layoutInArea(this.toolbar, 0.0, 0.0, width, prefHeight, 0.0, HPos.CENTER, VPos.CENTER);
            layoutInArea(this.webView, 0.0, prefHeight, width, height - prefHeight, 0.0, HPos.CENTER, VPos.CENTER);
        }
        
        /**
         * Returns the URL of the entry before the current one, taken from the index read before
         * the move; the move itself is queued with runLater. At index 0 it returns the current
         * URL.
         */
        public String goBack() {
            final WebHistory webHistory = BrowserPanel.this.engine.getHistory();
            final ObservableList<WebHistory.Entry> entries = webHistory.getEntries();
            final int currentIndex = webHistory.getCurrentIndex();
            Platform.runLater(() -> {
                webHistory.go(-1);
                // Reads the index after go, so the editor shows the entry actually reached.
                this.addressBox.getEditor().setText(webHistory.getEntries().get(webHistory.getCurrentIndex()).getUrl());
                BrowserPanel.this.config.setProperty("browser.url." + BrowserPanel.this.windowState.getId(), this.addressBox.getEditor().getText());
                this.updateButtons();
                return;
            });
            return entries.get((currentIndex > 0) ? (currentIndex - 1) : currentIndex).getUrl();
        }
        
        /**
         * Mirrors goBack: returns the next entry's URL, or the current one when already at the
         * last entry, while the move is queued.
         */
        public String goForward() {
            final WebHistory webHistory = BrowserPanel.this.engine.getHistory();
            final ObservableList<WebHistory.Entry> entries = webHistory.getEntries();
            final int currentIndex = webHistory.getCurrentIndex();
            Platform.runLater(() -> {
                webHistory.go(1);
                this.addressBox.getEditor().setText(webHistory.getEntries().get(webHistory.getCurrentIndex()).getUrl());
                BrowserPanel.this.config.setProperty("browser.url." + BrowserPanel.this.windowState.getId(), this.addressBox.getEditor().getText());
                this.updateButtons();
                return;
            });
            return entries.get((currentIndex < entries.size() - 1) ? (currentIndex + 1) : currentIndex).getUrl();
        }
        
        /**
         * With three entries, index 1 enables both buttons, index 2 only back and index 0 only
         * forward.
         */
        private void updateButtons() {
            final WebHistory webHistory = BrowserPanel.this.engine.getHistory();
            final int size = webHistory.getEntries().size();
            this.backButton.setDisable(true);
            this.forwardButton.setDisable(true);
            if (webHistory.getCurrentIndex() < size - 1) {
                this.forwardButton.setDisable(false);
            }
            if (webHistory.getCurrentIndex() > 0) {
                this.backButton.setDisable(false);
            }
        }
        
        // Exposed to page scripts as window.app
        public class AppBridge
        {
            /**
             * Clears the page shown in this panel only. The JavaFX runtime keeps running, so the
             * other browser panels are not affected.
             */
            public void exit() {
                BrowserPanel.this.clearPage();
            }
        }
    }
}
