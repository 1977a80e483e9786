/*
 * Opens a window that browses the help pages of the technical indicators. During construction,
 * populateTree groups the indicators into fixed sections, in a set order, by their precision
 * value. Each indicator with a help page becomes a leaf that holds a HelpTopic. Selecting a leaf
 * asks HelpManager for the page URL and loads it into the HTML pane on the right. Links inside a
 * page are followed in the same pane.
 */
package com.garverel.axialfinance.help;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.indicators.Indicator;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.IOException;
import java.net.URL;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

/**
 * Frame displaying the help pages of the technical indicators, grouped by
 * category.
 *
 */
public class ManualFrame extends JFrame {

	/**
	 * Used only to log pages or links that could not be opened.
	 */
	private Logger log = Logger.getLogger(getClass().getName());

	/**
	 * Pairs the value compared against Indicator.getPrecision() with the message key of the
	 * section's title.
	 */
	private static class TreeSection {
		public int category;
		public String titleKey;

		public TreeSection(int category, String titleKey) {
			super();
			this.category = category;
			this.titleKey = titleKey;
		}
	}

	/**
	 * Text pane displaying the help pages. It is not editable, but
	 * hyperlinks can be followed.
	 */
	private JEditorPane pageViewer;

	public ManualFrame() {
		super(Messages.getLocalizedString("titre.frmmanuel") + " : " + Messages.getLocalizedString("titre.techindics"));
		initLayout();
	}

	private void initLayout() {
		Icons.applyDefaultIcons(this);

		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout(10,10));
		contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Build the tree
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(Messages.getLocalizedString("titre.techindics"));
		// The nodes are filled in before the JTree is built, so the tree starts out with the
		// complete hierarchy.
		populateTree(root);
		final JTree tree = new JTree(root);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setShowsRootHandles(true);
		// The root is hidden, so the sections show as top-level nodes with expand handles.
		tree.setRootVisible(false);

		DefaultTreeCellRenderer cellRenderer = new DefaultTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {
				Component comp = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				// One renderer instance draws every row, so the bold font set for a section must
				// be reset for leaves; null makes the label inherit the tree's font.
				setFont(leaf ? null : getFont().deriveFont(Font.BOLD));
				return comp;
			}
		};
		// Icons are removed; rows are told apart only by bold section titles.
		cellRenderer.setLeafIcon(null);
		cellRenderer.setOpenIcon(null);
		cellRenderer.setClosedIcon(null);
		tree.setCellRenderer(cellRenderer);

		tree.addTreeSelectionListener(e -> {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
            // The node is null when the selection has just been cleared.
            if (node == null) {
                return;
            }

            Object nodeInfo = node.getUserObject();
            // A section with no indicators is also a leaf, but its user object is a String, so it
            // loads nothing.
            if (node.isLeaf() && nodeInfo instanceof HelpTopic) {
                showPage(((HelpTopic)nodeInfo).getPage());
            }
        });
		JScrollPane treeView = new JScrollPane(tree);

		// Create the editor pane
		pageViewer = new JEditorPane();
		pageViewer.setEditable(false);
		// The same content type is set again before each page is loaded in showPage.
		pageViewer.setContentType("text/html; charset=ISO-8859-1");
		pageViewer.setForeground(Color.BLACK);
		pageViewer.addHyperlinkListener(e -> {
            // Only clicks follow a link; hover enter and exit events are ignored. A link that
            // cannot be opened is logged and the current page stays.
            if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) {
                try {
                    pageViewer.setPage(e.getURL());
                } catch (IOException ioe) {
                    log.warning("Impossible d'ouvrir le lien : " + e.getURL());
                }
            }
        });
		((HTMLEditorKit)pageViewer.getEditorKit()).getStyleSheet().addRule("body { margin: 10px; background-color: white }");
		JScrollPane pageView = new JScrollPane(pageViewer);

		// Layout
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setLeftComponent(treeView);
		splitPane.setRightComponent(pageView);
		splitPane.setDividerSize(5);
		// 250 px of the 800 px frame go to the tree.
		splitPane.setDividerLocation(250);

		contentPane.add(splitPane, BorderLayout.CENTER);
		setSize(800,550);
		// Centred on the main platform window after the size has been set.
		WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), this);
	}

	/**
	 * Display the help page of the specified indicator.
	 *
	 * @param page indicator code
	 */
	private void showPage(String page) {
		try {
			pageViewer.setContentType("text/html; charset=ISO-8859-1");
			// HelpManager turns the indicator code into a URL string. Any failure, including a
			// malformed URL, is logged and the pane keeps its previous page.
			pageViewer.setPage(new URL(HelpManager.getIndicatorPage(page)));
		} catch (Exception e) {
			log.warning("Impossible d'ouvir la page d'aide de l'indicateur " + page);
		}
	}

	/**
	 * Populate the navigation tree.
	 *
	 * @param root
	 */
	private void populateTree(DefaultMutableTreeNode root) {
		List<Indicator> indicators = ContexteBourse.getIndicateurViewFactory().getIndicators();
		// The list is sorted in place by label, so within each section the leaves appear in
		// alphabetical order.
		indicators.sort(Comparator.comparing(Indicator::getLabel));

		// Display order differs from the numeric order: 0, 6, 1, 3, 2, 4, 5. An indicator whose
		// precision matches none of these values gets no node, and a section is added even when it
		// ends up empty.
		for (TreeSection section : new TreeSection[] {
				new TreeSection(0, "titre.quotes.chart"),
				new TreeSection(6, "titre.trendindics"),
				new TreeSection(1, "titre.momenindics"),
				new TreeSection(3, "titre.volatindics"),
				new TreeSection(2, "titre.volumindics"),
				new TreeSection(4, "titre.marketindics"),
				new TreeSection(5, "titre.supresindics"),
		}) {
			DefaultMutableTreeNode parent = new DefaultMutableTreeNode(Messages.getLocalizedString(section.titleKey));
			root.add(parent);
			for(Indicator indic : indicators) {
				if (indic.getPrecision() == section.category && hasHelpPage(indic)) {
					String code = indic.getCode();
					// The STK indicator is left out even when a help page exists for it.
					if (!"STK".equals(code)) {
						parent.add(new DefaultMutableTreeNode(new HelpTopic(indic.getLabel(), code)));
					}
				}
			}
		}
	}

	/**
	 * Indique si l'aide contextuelle d'un indicateur est disponible
	 *
	 * @param indicateur
	 *            Indicateur sur lequel porte la vérification
	 * @return true si une aide contextuelle est disponible, false sinon
	 */
	private boolean hasHelpPage(Indicator indicateur) {
		return HelpManager.hasIndicatorPage(indicateur.getCode());
	}

	/**
	 * The tree's renderer shows toString(), which is the title; getPage() holds the indicator code
	 * that is passed to showPage.
	 */
	private static class HelpTopic {

		private String title;
		private String page;

		public HelpTopic(String title, String page) {
			this.title = title;
			this.page = page;
		}

		public String getTitle() {
			return title;
		}

		public String getPage() {
			return page;
		}

		@Override
		public String toString() {
			return title;
		}
	}
}
