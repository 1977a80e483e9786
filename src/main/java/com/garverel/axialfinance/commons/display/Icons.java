/*
 * Central registry of the application's shared icons and window logos. Images are found on the
 * class path under IMAGE_FOLDER and cached by path in loadIcon, and getIconByKey first turns a key
 * into such a path through properties files read once at class initialization. The static block
 * loads those properties, then assigns each LazyIcon field declared above it. Most of those fields
 * get a factory that draws the icon in ColorPalette colours, and a few get image file names chosen
 * by PlatformInfo. The remaining methods set window icons from logo files at six sizes and build
 * count badges.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.icons.AddIcon3;
import com.garverel.axialfinance.commons.icons.ArrowDownIcon;
import com.garverel.axialfinance.commons.icons.ArrowIcon;
import com.garverel.axialfinance.commons.icons.ArrowRightIcon;
import com.garverel.axialfinance.commons.icons.AtSignIcon;
import com.garverel.axialfinance.commons.display.icons.BackIcon;
import com.garverel.axialfinance.commons.icons.BadgeIcon;
import com.garverel.axialfinance.commons.icons.BagIcon;
import com.garverel.axialfinance.commons.icons.BarChartIcon;
import com.garverel.axialfinance.commons.icons.BarChartIcon2;
import com.garverel.axialfinance.commons.icons.BarsIcon;
import com.garverel.axialfinance.commons.icons.BarsIcon2;
import com.garverel.axialfinance.commons.icons.BellIcon;
import com.garverel.axialfinance.commons.icons.BlobIcon;
import com.garverel.axialfinance.commons.display.icons.BookIcon;
import com.garverel.axialfinance.commons.icons.CalendarIcon;
import com.garverel.axialfinance.commons.icons.ChevronIcon2;
import com.garverel.axialfinance.commons.icons.ChevronPairIcon;
import com.garverel.axialfinance.commons.icons.ChevronRightIcon;
import com.garverel.axialfinance.commons.display.icons.CircleIcon;
import com.garverel.axialfinance.commons.icons.ClipboardIcon;
import com.garverel.axialfinance.commons.display.icons.ClockIcon;
import com.garverel.axialfinance.commons.icons.ColorBarsIcon;
import com.garverel.axialfinance.commons.display.icons.ConnectIcon;
import com.garverel.axialfinance.commons.icons.DocumentIcon;
import com.garverel.axialfinance.commons.icons.DownloadIcon;
import com.garverel.axialfinance.commons.icons.EmptyIcon2;
import com.garverel.axialfinance.commons.icons.EraserIcon;
import com.garverel.axialfinance.commons.icons.ExportIcon;
import com.garverel.axialfinance.commons.display.icons.FilterIcon;
import com.garverel.axialfinance.commons.icons.FlagIcon;
import com.garverel.axialfinance.commons.icons.ForkIcon;
import com.garverel.axialfinance.commons.icons.FramedGlyphIcon;
import com.garverel.axialfinance.commons.display.icons.GaugeIcon;
import com.garverel.axialfinance.commons.icons.GearIcon;
import com.garverel.axialfinance.commons.icons.GradientArrowIcon;
import com.garverel.axialfinance.commons.icons.GridIcon;
import com.garverel.axialfinance.commons.icons.GridIcon2;
import com.garverel.axialfinance.commons.display.icons.HomeIcon;
import com.garverel.axialfinance.commons.icons.InfoIcon;
import com.garverel.axialfinance.commons.icons.LabeledListIcon;
import com.garverel.axialfinance.commons.icons.LinkIcon;
import com.garverel.axialfinance.commons.icons.ListIcon;
import com.garverel.axialfinance.commons.icons.ListIcon2;
import com.garverel.axialfinance.commons.icons.LockIcon2;
import com.garverel.axialfinance.commons.display.icons.MaximizeIcon;
import com.garverel.axialfinance.commons.display.icons.MiniIcon;
import com.garverel.axialfinance.commons.icons.MirroredIcon2;
import com.garverel.axialfinance.commons.display.icons.NextIcon;
import com.garverel.axialfinance.commons.icons.PanelIcon;
import com.garverel.axialfinance.commons.icons.ParkingIcon;
import com.garverel.axialfinance.commons.icons.PlayIcon;
import com.garverel.axialfinance.commons.icons.PlusSquareIcon;
import com.garverel.axialfinance.commons.icons.PointerIcon;
import com.garverel.axialfinance.commons.display.icons.PowerIcon;
import com.garverel.axialfinance.commons.icons.PushpinIcon;
import com.garverel.axialfinance.commons.icons.ReceiptIcon;
import com.garverel.axialfinance.commons.display.icons.RedoIcon;
import com.garverel.axialfinance.commons.icons.RssIcon;
import com.garverel.axialfinance.commons.icons.SpeechBubbleIcon;
import com.garverel.axialfinance.commons.display.icons.StarIcon;
import com.garverel.axialfinance.commons.display.icons.TagIcon;
import com.garverel.axialfinance.commons.icons.TextDocumentIcon;
import com.garverel.axialfinance.commons.icons.TextFrameIcon;
import com.garverel.axialfinance.commons.icons.TranslateIcon;
import com.garverel.axialfinance.commons.icons.TrayIcon2;
import com.garverel.axialfinance.commons.display.icons.TriangleDownIcon;
import com.garverel.axialfinance.commons.display.icons.TriangleUpIcon;
import com.garverel.axialfinance.commons.display.icons.UndoIcon;
import com.garverel.axialfinance.commons.icons.UploadIcon;
import com.garverel.axialfinance.commons.display.icons.UserIcon;
import com.garverel.axialfinance.commons.display.icons.WideButtonIcon;
import com.garverel.axialfinance.commons.display.icons.WideIcon;
import com.garverel.commun.ui.icon.ColorDotIcon;

import java.awt.Color;
import java.awt.Image;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class Icons {

	/**
	 * Prefix joined to every path given to loadResourceIcon, so property values and logo paths are
	 * written relative to this folder on the class path.
	 */
	public static final String IMAGE_FOLDER = "images/";

	private static Logger logger = Logger.getLogger(Icons.class.getName());

	/**
	 * Keyed by the path relative to IMAGE_FOLDER. A missing image is stored as null, and a later
	 * get cannot tell that null from an absent key, so each call for that path asks the class
	 * loader again.
	 */
	private static Map<String, ImageIcon> iconCache = new HashMap<String, ImageIcon>();

	/**
	 * Maps icon keys to image paths relative to IMAGE_FOLDER. It is filled by loadIconProperties
	 * at the start of the static block and read by getIconByKey.
	 */
	private static Properties iconProperties;

	/**
	 * Reads icons.properties and then the version-specific file into the same Properties, so a key
	 * present in both ends up with the version-specific value. Either file may be absent. A read
	 * failure is logged as a warning and keeps the keys loaded up to that point.
	 */
	private static void loadIconProperties()
	{
		// Assigned before anything that can throw, so getIconByKey always has a Properties to
		// read, even an empty one after a failed load.
		iconProperties = new Properties();
		ClassLoader classloader = Icons.class.getClassLoader();

		URL defaultProperties = classloader.getResource("icons.properties");
		if (defaultProperties != null)
		{
			try
			{
				InputStream inputStream = defaultProperties.openStream();
				iconProperties.load(inputStream);
				inputStream.close();
			}
			catch (Exception ex)
			{
				logger.log(Level.WARNING, ex.getMessage(), ex);
			}
		}

		// Loaded second so that its entries override defaults with the same key; the file name is
		// built from PlatformInfo.getVersion(), so a version v gives icons-v.properties.
		URL platformProperties = classloader.getResource("icons-" + PlatformInfo.getVersion() + ".properties");
		if (platformProperties != null)
		{
			try
			{
				InputStream inputStream = platformProperties.openStream();
				iconProperties.load(inputStream);
				inputStream.close();
			}
			catch (Exception ex)
			{
				logger.log(Level.WARNING, ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Returns the cached ImageIcon for the path or loads and caches it; null comes back whenever
	 * no resource exists at IMAGE_FOLDER plus the path.
	 */
	public static ImageIcon loadIcon(String resourcePath) {
		ImageIcon icon = iconCache.get(resourcePath);
		if (icon == null) {
			icon = loadResourceIcon(resourcePath);
			iconCache.put(resourcePath, icon);
		}
		return icon;
	}

	/**
	 * An unknown key logs a warning and returns null, and a known key whose path names no image
	 * also gives null, through loadIcon.
	 */
	public static ImageIcon getIconByKey(String key) {
		String resourcePath = iconProperties.getProperty(key);
		if (resourcePath == null) {
			logger.warning("Icone non trouvée dans le fichier de configuration: " + key);
			return null;
		}
		return loadIcon(resourcePath);
	}

	private static ImageIcon loadResourceIcon(String resourcePath) {
		// The lookup goes through this class's class loader, so the image must sit on the class
		// path; a path such as logos/a.png is searched as images/logos/a.png.
		String fullPath = IMAGE_FOLDER + resourcePath;
		ClassLoader classloader = Icons.class.getClassLoader();
		URL iconUrl = classloader.getResource(fullPath);
		if (iconUrl != null) {
			return new ImageIcon(iconUrl);
		}
		logger.warning("Icone non trouvée: " + fullPath);
		return null;
	}

	/**
	 * The window gets the logo images that defaultLogoImages picks for the current platform, in
	 * the sizes that were found.
	 */
	public static void applyDefaultIcons(Window window) {
		applyIconImages(window, defaultLogoImages());
	}

	/**
	 * The window gets the image list that the LazyIcon returns from getImages().
	 */
	public static void applyIcon(Window window, LazyIcon icon) {
		applyIconImages(window, icon.getImages());
	}

	/**
	 * Any exception, including the NullPointerException from a null window, is logged as a warning
	 * and not passed on to the caller.
	 */
	public static void applyIconImages(final Window window, List<Image> images) {
		try {
			window.setIconImages(images);
			// Reapplique les icones quand la fenetre change d'ecran
			window.addPropertyChangeListener("graphicsConfiguration", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					// Reads back the window's current icon images instead of capturing the list
					// passed in, so images set on the window later are the ones that get
					// reapplied.
					window.setIconImages(window.getIconImages());
				}
			});
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Impossible de configurer l'icone de la fenêtre", ex);
		}
	}

	/**
	 * Shared icons assigned in the static block below. Where a field gets a factory, ColorPalette
	 * colours and PlatformInfo tests written inside create() are read when create() runs, not at
	 * class initialization.
	 */
	public static final LazyIcon blankIcon;
	public static final LazyIcon emptyIcon;
	public static final LazyIcon paletteIcon17;
	public static final LazyIcon watchlistIcon;
	public static final LazyIcon tradesIcon;
	public static final LazyIcon colorSwatchIcon;
	public static final LazyIcon twoToneIcon;
	public static final LazyIcon gridIcon;
	public static final LazyIcon orderbookIcon;
	public static final LazyIcon sortIcon;
	public static final LazyIcon chartIcon;
	public static final LazyIcon closeIcon12;
	public static final LazyIcon spinnerIcon;
	public static final LazyIcon searchIcon;
	public static final LazyIcon folderIcon;
	public static final LazyIcon addIcon;
	public static final LazyIcon addIconSmall;
	public static final LazyIcon indicatorsIcon;
	public static final LazyIcon menuIcon;
	public static final LazyIcon saveIcon;
	public static final LazyIcon printIcon;
	public static final LazyIcon deleteIcon;
	public static final LazyIcon editIcon;
	public static final LazyIcon refreshIcon;
	public static final LazyIcon exportIcon;
	public static final LazyIcon labelIcon;
	public static final LazyIcon infoIcon;
	public static final LazyIcon copyIcon;
	public static final LazyIcon hiddenIcon;
	public static final LazyIcon warningIcon;
	public static final LazyIcon largeIconA;
	public static final LazyIcon largeIconB;
	public static final LazyIcon dotIcon;
	public static final LazyIcon bellIcon16;
	public static final LazyIcon okIconLarge;
	public static final LazyIcon stopIcon;
	public static final LazyIcon playIcon;

	public static final LazyIcon pauseIcon;

	public static final LazyIcon downloadIcon;

	public static final LazyIcon arrowDownIcon;

	public static final LazyIcon blankSmallIcon;

	public static final LazyIcon chevronIcon;

	public static final LazyIcon gridSmallIcon;

	public static final LazyIcon largeTrashIcon;

	public static final LazyIcon largeIconD;

	public static final LazyIcon lockIcon;

	public static final LazyIcon gaugeIcon;

	public static final LazyIcon filterIcon;

	public static final LazyIcon wideIcon;

	public static final LazyIcon flagIcon;

	public static final LazyIcon userIcon;

	public static final LazyIcon connectIcon;

	public static final LazyIcon linkIcon;

	public static final LazyIcon closeIconSmall;

	public static final LazyIcon redCrossIcon;

	public static final LazyIcon grayCrossIcon;

	public static final LazyIcon helpIcon;

	public static final LazyIcon arrowIcon;

	public static final LazyIcon keyIcon;

	public static final LazyIcon bellIcon;

	public static final LazyIcon wideButtonIcon;

	public static final LazyIcon triangleUpIcon;

	public static final LazyIcon triangleDownIcon;

	public static final LazyIcon circleIcon;

	public static final LazyIcon circleSmallIcon;

	public static final LazyIcon greenDotIcon;

	public static final LazyIcon neutralIcon;

	public static final LazyIcon mailIcon;

	public static final LazyIcon calendarIcon;

	public static final LazyIcon starIcon;

	public static final LazyIcon bookIcon;

	public static final LazyIcon miniIconA;

	public static final LazyIcon miniIconB;

	public static final LazyIcon clockIcon;

	public static final LazyIcon documentIcon;

	public static final LazyIcon listIcon;

	public static final LazyIcon tagIcon;

	public static final LazyIcon disabledListIcon;

	public static final LazyIcon homeIcon;

	public static final LazyIcon backIcon;

	public static final LazyIcon disabledHomeIcon;

	public static final LazyIcon nextIcon;

	public static final LazyIcon terminateIcon;

	public static final LazyIcon powerIcon;

	public static final LazyIcon maximizeIcon;

	public static final LazyIcon undoIcon;

	public static final LazyIcon redoIcon;

	public static final LazyIcon pinIcon;

	public static final LazyIcon settingsIcon;

	public static final LazyIcon helpBadgeIcon;
	
	static {

		// Must come before the factories below, because terminateIcon's factory reads these
		// properties through getIconByKey. A failure here is only logged, so the static block
		// still goes on and assigns every final field.
		try
		{
			loadIconProperties();
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, "Erreur d'initialisation des icones", ex);
		}

		blankIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new BlobIcon(16, 16);
			}
		});

		emptyIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new EmptyIcon2();
			}
		});

		// Same InfoIcon type as helpIcon and helpBadgeIcon, in the button colour; the three differ
		// only in size, 17 here against 15 and 16.
		paletteIcon17 = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new InfoIcon(17, 17, ColorPalette.getButtonIconColor());
			}
		});

		// PlatformInfo.isCommodities() is tested once, at class initialization. True gives a
		// LazyIcon built from the named image file and false a drawn GridIcon. tradesIcon,
		// orderbookIcon and indicatorsIcon follow the same pattern with their own file and drawn
		// icon.
		watchlistIcon = PlatformInfo.isCommodities() ? new LazyIcon("icone.watchlist.v3.png")
				: new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new GridIcon(16, 16, ColorPalette.getButtonIconColor());
			}
		});

		tradesIcon = PlatformInfo.isCommodities() ? new LazyIcon("icone.trades.v3.png")
				: new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ListIcon(16, 16, ColorPalette.getButtonIconColor());
			}
		});

		// Unlike watchlistIcon, the platform test sits inside create(), so it is made each time
		// the factory runs. The commodities branch also draws at 17 by 17 instead of 16 by 16.
		colorSwatchIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				if (PlatformInfo.isCommodities()) {
					return new RssIcon(17, 17, new Color(6579300));
				}
				return new RssIcon(16, 16, new Color(15369482));
			}
		});
		
		// The two branches use different BarsIcon constructors: the commodities branch passes one
		// fixed colour, the other branch passes two.
		twoToneIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				if (PlatformInfo.isCommodities()) {
					return new BarsIcon(16, 16, new Color(6579300));
				}
				return new BarsIcon(16, 16, new Color(16722474), new Color(32768));
			}
		});
		
		gridIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new BarsIcon2(16, 16, ColorPalette.getButtonIconColor());
			}
		});
		
		orderbookIcon = PlatformInfo.isCommodities() ? new LazyIcon("icone.orderbook.v3.png")
				: new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ColorBarsIcon(16, 16);
			}
		});
		
		sortIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new BarChartIcon(16, 16);
			}
		});

		chartIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new TrayIcon2(16, 16, ColorPalette.getButtonIconColor());
			}
		});
		
		// Builds the same 12 by 12 ColorDotIcon in ColorPalette.getBrightGreen() as
		// closeIconSmall, but the two fields are separate LazyIcon instances.
		closeIcon12 = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ColorDotIcon(12, 12, ColorPalette.getBrightGreen());
			}
		});
		
		spinnerIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ArrowIcon();
			}
		});
		
		searchIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ExportIcon(16, 16, ColorPalette.getButtonIconColor());
			}
		});
		
		folderIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ReceiptIcon(17, 17, ColorPalette.getButtonIconColor());
			}
		});

		// Every colour in the chain is the button colour, and setSize(17) repeats the size given
		// to the constructor. Each setter returns an object that offers the next setter, and the
		// last result is what create() returns as the Icon.
		addIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new GradientArrowIcon(17, 17).setArrowColor(ColorPalette.getButtonIconColor()).setSize(17).setTopColor(ColorPalette.getButtonIconColor()).setBottomColor(ColorPalette.getButtonIconColor());
			}
		});
		
		// Only the arrow colour is set here, so the top and bottom colours are whatever
		// GradientArrowIcon uses when they are not set.
		addIconSmall = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new GradientArrowIcon(16, 16).setArrowColor(ColorPalette.getButtonIconColor());
			}
		});
		
		indicatorsIcon = PlatformInfo.isCommodities() ? new LazyIcon("icone.indicators.v3.png")
				: new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new TextFrameIcon(16, 16, ColorPalette.getButtonIconColor());
			}
		});

		menuIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ParkingIcon(16, 16, ColorPalette.getButtonIconColor());
			}
		});
		
		saveIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new FramedGlyphIcon(16, 16, ColorPalette.getButtonIconColor());
			}
		});
		
		printIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new TextDocumentIcon(16, 16, ColorPalette.getButtonIconColor());
			}
		});

		deleteIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new EraserIcon(17, 17, ColorPalette.getButtonIconColor());
			}
		});
		
		editIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new PanelIcon(16, 16, ColorPalette.getButtonIconColor());
			}
		});
		
		refreshIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new GridIcon2(16, 16, ColorPalette.getButtonIconColor());
			}
		});
		
		exportIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new PlusSquareIcon(17, 17, ColorPalette.getButtonIconColor());
			}
		});

		// The colour comes from a fresh JLabel's foreground when create() runs, which follows the
		// look and feel installed at that moment, not from ColorPalette.
		labelIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ForkIcon(16, 16, new JLabel().getForeground());
			}
		});
		
		infoIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new BagIcon();
			}
		});
		
		copyIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new UploadIcon(16, 16, ColorPalette.getButtonIconColor());
			}
		});
		
		// Among the fields assigned in this block, the only one built from an image file name on
		// every platform; the other file-based icons depend on isCommodities().
		hiddenIcon = new LazyIcon("iconehidden.gif");
		
		// Fixed size of 15 by 15 and a fixed colour, so this icon does not follow ColorPalette.
		warningIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new BadgeIcon(15, 15, new Color(16758065));
			}
		});
		
		// Same factory body as largeIconD, and largeIconB repeats largeTrashIcon; each field still
		// owns its own LazyIcon.
		largeIconA = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ChevronRightIcon(24, 24, ColorPalette.getButtonIconColor());
			}
		});
		
		largeIconB = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new MirroredIcon2(24, 24, ColorPalette.getButtonIconColor());
			}
		});
		
		dotIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new BarChartIcon2(16, 16);
			}
		});
		
		bellIcon16 = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new BellIcon(16, 16, ColorPalette.getButtonIconColor());
			}
		});
		
		// The same BellIcon type as bellIcon16, drawn at 17 by 17 instead of 16 by 16.
		okIconLarge = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new BellIcon(17, 17, ColorPalette.getButtonIconColor());
			}
		});
		
		// Draws a PlayIcon in the button colour; greenDotIcon and neutralIcon further down draw
		// the same type, the first in a fixed colour and the second also in the button colour.
		stopIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new PlayIcon(16, 16, ColorPalette.getButtonIconColor());
			}
		});
		
		playIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ClipboardIcon(16, 16, ColorPalette.getButtonIconColor());
			}
		});
		
		pauseIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new AddIcon3(16, 16, ColorPalette.getButtonIconColor());
			}
		});
		
		downloadIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new DownloadIcon(16, 16, ColorPalette.getButtonIconColor());
			}
		});
		
		arrowDownIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ArrowDownIcon();
			}
		});
		
		blankSmallIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ArrowRightIcon();
			}
		});
		
		chevronIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ChevronIcon2(16, 16, ColorPalette.getButtonIconColor());

			}
		});

		gridSmallIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new TranslateIcon(16, 16, ColorPalette.getButtonIconColor());
			}
		});

		largeTrashIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new MirroredIcon2(24, 24, ColorPalette.getButtonIconColor());
			}
		});

		largeIconD = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ChevronRightIcon(24, 24, ColorPalette.getButtonIconColor());
			}
		});

		lockIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new LockIcon2(16, 16, ColorPalette.getButtonIconColor());
			}
		});

		// Both colours are fixed, so this gauge ignores the button colour that ColorPalette gives
		// the other drawn icons.
		gaugeIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new GaugeIcon(16, 16, new Color(3355443), new Color(2785279));
			}
		});

		filterIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new FilterIcon(17, 17, ColorPalette.getButtonIconColor());
			}
		});

		wideIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new WideIcon(20, 20, ColorPalette.getButtonIconColor());
			}
		});

		flagIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new FlagIcon(17, 16);
			}
		});

		userIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new UserIcon(16, 16, ColorPalette.getButtonIconColor());
			}
		});

		// connectIcon and linkIcon share the same 19 by 17 size arguments and the button colour.
		connectIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ConnectIcon(19, 17, ColorPalette.getButtonIconColor());
			}
		});

		linkIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new LinkIcon(19, 17, ColorPalette.getButtonIconColor());
			}
		});

		closeIconSmall = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ColorDotIcon(12, 12, ColorPalette.getBrightGreen());
			}
		});

		// redCrossIcon and grayCrossIcon reuse the 12 by 12 ColorDotIcon of closeIcon12, with
		// Color.RED and Color.GRAY instead of the bright green.
		redCrossIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ColorDotIcon(12, 12, Color.RED);
			}
		});

		grayCrossIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ColorDotIcon(12, 12, Color.GRAY);
			}
		});

		helpIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new InfoIcon(15, 15, ColorPalette.getButtonIconColor());
			}
		});

		// Uses a fixed Color.DARK_GRAY, like listIcon and powerIcon, instead of the palette button
		// colour.
		arrowIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new PointerIcon(17, 16, Color.DARK_GRAY);
			}
		});

		keyIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ChevronPairIcon(18, 16, ColorPalette.getButtonIconColor());
			}
		});

		bellIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new SpeechBubbleIcon(17, 17, ColorPalette.getButtonIconColor());
			}
		});

		wideButtonIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new WideButtonIcon(24, 20, ColorPalette.getButtonIconColor());
			}
		});

		// triangleUpIcon and triangleDownIcon are also exposed at the end of the class as upIcon
		// and downIcon and as emptyRbIcon and plainKdIcon.
		triangleUpIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new TriangleUpIcon(20, 13, ColorPalette.getButtonIconColor());
			}
		});

		triangleDownIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new TriangleDownIcon(20, 13, ColorPalette.getButtonIconColor());
			}
		});

		circleIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				// Whatever applyStyle() returns is the created icon, so it must be an Icon;
				// circleSmallIcon and maximizeIcon build their icons the same way.
				return new CircleIcon(19, 19).applyStyle();
			}
		});

		circleSmallIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new CircleIcon(17, 17).applyStyle();
			}
		});

		// Published again below as markerIcon, which points to this same LazyIcon.
		greenDotIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new PlayIcon(16, 16, new Color(50688));
			}
		});

		neutralIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new PlayIcon(16, 16, ColorPalette.getButtonIconColor());
			}
		});

		// The platform test runs inside create() and only picks the colour: a fixed colour on
		// commodities, the palette button colour otherwise.
		mailIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new AtSignIcon(17, 17,
						PlatformInfo.isCommodities() ? new Color(6513764) : ColorPalette.getButtonIconColor());
			}
		});

		calendarIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new CalendarIcon(16, 17, ColorPalette.getButtonIconColor());
			}
		});

		starIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new StarIcon(16, 16, new Color(15251747));
			}
		});

		bookIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new BookIcon(16, 16);
			}
		});

		// miniIconA and miniIconB draw the same MiniIcon in the button colour and differ only in
		// size, 10 and 15.
		miniIconA = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new MiniIcon(10, 10, ColorPalette.getButtonIconColor());
			}
		});

		miniIconB = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new MiniIcon(15, 15, ColorPalette.getButtonIconColor());
			}
		});

		clockIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ClockIcon(16, 16);
			}
		});

		documentIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new DocumentIcon(16, 16);
			}
		});

		// listIcon and disabledListIcon draw the same ListIcon2, in dark gray and light gray.
		// homeIcon and disabledHomeIcon pair the same way, the first using HomeIcon's two-argument
		// constructor.
		listIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ListIcon2(16, 16, Color.DARK_GRAY);
			}
		});

		tagIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new TagIcon(16, 16);
			}
		});

		disabledListIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new ListIcon2(16, 16, Color.LIGHT_GRAY);
			}
		});

		homeIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new HomeIcon(16, 16);
			}
		});

		backIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new BackIcon(16, 16);
			}
		});

		disabledHomeIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new HomeIcon(16, 16, Color.LIGHT_GRAY);
			}
		});

		nextIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new NextIcon();
			}
		});

		// The only factory in this block that goes through the properties file. The key terminate
		// is looked up when create() runs, and create() returns null if the key or its image is
		// missing.
		terminateIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return getIconByKey("terminate");
			}
		});

		powerIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new PowerIcon(24, 20, Color.DARK_GRAY);
			}
		});

		maximizeIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new MaximizeIcon(17, 17).applyStyle();
			}
		});

		undoIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new UndoIcon(16, 16, ColorPalette.getButtonIconColor());
			}
		});

		redoIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new RedoIcon(16, 16, ColorPalette.getButtonIconColor());
			}
		});

		// Both colour arguments receive the same button colour.
		pinIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new PushpinIcon(16, 16, ColorPalette.getButtonIconColor(), ColorPalette.getButtonIconColor());
			}
		});

		settingsIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new GearIcon(16, 16, ColorPalette.getButtonIconColor());
			}
		});

		helpBadgeIcon = new LazyIcon(new LazyIcon.IconFactory() {
			public Icon create() {
				return new InfoIcon(16, 16, ColorPalette.getButtonIconColor());
			}
		});
	}

	/**
	 * Delegates with the palette button colour, which is read on each call.
	 */
	public static Icon numberIcon(int count) {
		return numberIconColored(count, ColorPalette.getButtonIconColor());
	}

	/**
	 * Builds a new icon on every call, with no caching.
	 */
	public static Icon numberIconColored(int count, Color color) {
		// Libelle : "x" si negatif, aucun si nul, sinon le nombre
		String classificationLabel = null;
		if (count < 0) {
			classificationLabel = "x";
		} else if (count > 0) {
			classificationLabel = String.valueOf(count);
		}

		// The first size argument is 26 only when there is a label, the second is always 20.
		// Example: 5 gives 26 with label 5, -3 gives 26 with label x, and 0 gives 20 with a null
		// label.
		return new LabeledListIcon(classificationLabel != null ? 26 : 20, 20, color, classificationLabel);
	}

	/**
	 * isPlatform() is tested first, so it wins when isCommodities() is also true; when neither
	 * holds, the name stays axial.
	 */
	public static List<Image> defaultLogoImages() {
		String logoName = "axial";
		if (PlatformInfo.isPlatform()) {
			logoName = "fortuneo2016";
		}
		else if (PlatformInfo.isCommodities()) {
			logoName = "commodities";
		}
		return loadLogoImages(logoName);
	}

	/**
	 * Tries six sizes in ascending order and keeps only the images found, so the list can be
	 * shorter than six or empty. Each path also goes through loadIcon, so it is cached.
	 */
	private static List<Image> loadLogoImages(String platformName) {
		List<Image> iconImages = new ArrayList<Image>();
		int[] sizes = new int[]{16, 32, 48, 64, 128, 256};
		for (int size : sizes) {
			// The expression starts with a String, so the char literals are appended as
			// characters, not summed as numbers. Example: name axial at size 32 gives
			// logos/logo-axial-32x32-alpha.png, searched under IMAGE_FOLDER.
			ImageIcon icon = loadIcon("logos/logo-" + platformName + '-' + size + 'x' + size + "-alpha.png");
			if (icon != null) {
				iconImages.add(icon.getImage());
			}
		}
		return iconImages;
	}

	// The same icons under the names some screens use for them (declared after the static block
	// that creates them).
	public static final LazyIcon alertIcon = bellIcon16;
	public static final LazyIcon dialogIcon = bellIcon16;
	public static final LazyIcon soundIcon = bellIcon;
	public static final LazyIcon plainGcIcon = settingsIcon;
	public static final LazyIcon autoIcon = clockIcon;
	public static final LazyIcon markerIcon = greenDotIcon;
	public static final LazyIcon addStocksIcon = addIcon;
	public static final LazyIcon emptyRbIcon = triangleUpIcon;
	public static final LazyIcon plainKdIcon = triangleDownIcon;
	public static final LazyIcon upIcon = triangleUpIcon;
	public static final LazyIcon downIcon = triangleDownIcon;
	/**
	 * A separate LazyIcon rather than an alias. The lambda stands for LazyIcon.IconFactory and
	 * draws the same ListIcon that tradesIcon uses when isCommodities() is false.
	 */
	public static final LazyIcon resSupIcon = new LazyIcon(() -> new ListIcon(16, 16, ColorPalette.getButtonIconColor()));
}
