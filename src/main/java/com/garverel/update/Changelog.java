/*
 * Turns a Markdown changelog into HTML with the commonmark library. Each rendering call reparses
 * the stored text and can drop list items tagged for other variants. It can also cut the headings
 * and lists after the first horizontal rule, then shifts heading levels. Rendering gives each list
 * item a variant class and strips its tag. toWeb reworks the full rendering into a static page and
 * puts French dates in long form, and main does that for files named on the command line.
 */
package com.garverel.update;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.commonmark.node.AbstractVisitor;
import org.commonmark.node.BulletList;
import org.commonmark.node.Heading;
import org.commonmark.node.ListItem;
import org.commonmark.node.Node;
import org.commonmark.node.Paragraph;
import org.commonmark.node.Text;
import org.commonmark.node.ThematicBreak;
import org.commonmark.parser.Parser;
import org.commonmark.parser.PostProcessor;
import org.commonmark.renderer.html.AttributeProviderContext;
import org.commonmark.renderer.html.HtmlRenderer;

public class Changelog {

    /**
     * Raw Markdown source; it is never modified, so every render starts from the same text.
     */
    private String content;

    /**
     * Added to every heading level before rendering; 0 unless setHeadingShift is called, and also
     * used by toUpdateMessage to find top-level headings.
     */
    private int headingShift;

    public Changelog(String content) {
        this.content = content;
    }

    public Changelog(File file) throws IOException {
        // Decodes the whole file as UTF-8.
        content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public void setHeadingShift(int headingShift) {
        this.headingShift = headingShift;
    }

    /**
     * Builds a fresh tree on each call because the filters below unlink nodes from it; a null
     * variant keeps every item.
     */
    private Node getDocument(String variant, boolean full) {
        Parser parser = Parser.builder().build();
        Node document = parser.parse(content);

        if (variant != null)
            new FilterVariantPostProcessor(variant).process(document);

        if (!full) {
            // Short form: from the first thematic break on, the break and every later heading and
            // bullet list are unlinked, so only headings and lists above the rule remain;
            // paragraphs after it are not touched.
            document.accept(new AbstractVisitor() {
                private boolean remove;

                @Override
                public void visit(ThematicBreak thematicBreak) {
                    remove = true;
                    thematicBreak.unlink();
                }

                @Override
                public void visit(Heading heading) {
                    if (remove)
                        heading.unlink();
                    else
                        super.visit(heading);
                }

                @Override
                public void visit(BulletList bulletList) {
                    if (remove)
                        bulletList.unlink();
                    else
                        super.visit(bulletList);
                }
            });
        }
        // Runs for both full and short forms; with a shift of 1 a level-1 heading renders as h2.
        document.accept(new AbstractVisitor() {
            @Override
            public void visit(Heading heading) {
                heading.setLevel(heading.getLevel() + headingShift);
                super.visit(heading);
            }
        });
        return document;
    }

    private String toHTML(Node document) {
        // The attribute provider is called for each list item as its opening tag is written,
        // before its children, so editing the first text node here changes what is rendered in the
        // same pass.
        HtmlRenderer renderer = HtmlRenderer.builder()
                .attributeProviderFactory((AttributeProviderContext factory) ->
                        (node, tagname, attributes) -> {
                            if (node instanceof ListItem) {
                                ListItem item = (ListItem) node;
                                List<String> variants = getItemVariants(item);
                                // Example: a "[E] ..." item has variants expert, maestro, global
                                // and gets class "expert"; a "[P] ..." item includes premier and
                                // gets no class.
                                if (!variants.isEmpty() && !variants.contains("premier"))
                                    attributes.put("class", variants.get(0));
                                if (item.getFirstChild() instanceof Paragraph) {
                                    Paragraph paragraph = (Paragraph) item.getFirstChild();
                                    if (paragraph.getFirstChild() instanceof Text) {
                                        Text text = (Text) paragraph.getFirstChild();
                                        // Removes a leading tag such as "[M] " with the whitespace
                                        // after it; a tag not followed by whitespace stays in the
                                        // text.
                                        text.setLiteral(text.getLiteral().replaceAll("^\\[([PEMG])]\\s+", ""));
                                    }
                                }
                            }
                        }).build();
        return renderer.render(document);
    }

    public String toHTML(boolean full) {
        return toHTML(null, full);
    }

    public String toHTML(String variant, boolean full) {
        Node document = getDocument(variant, full);
        return toHTML(document);
    }

    /**
     * Short form for the given variant with headings at level 1 plus the shift removed, leaving
     * lower headings and the lists.
     */
    public String toUpdateMessage(String variant) {
        Node document = getDocument(variant, false);
        document.accept(new AbstractVisitor() {
            @Override
            public void visit(Heading heading) {
                if (heading.getLevel() == 1 + headingShift)
                    heading.unlink();
                else
                    super.visit(heading);
            }
        });
        return toHTML(document);
    }

    /**
     * Filtre les éléments en fonction de leur variante
     */
    private static class FilterVariantPostProcessor implements PostProcessor {
        /**
         * Variant that a tagged item must carry to survive.
         */
        private final String variant;

        public FilterVariantPostProcessor(String variant) {
            this.variant = variant;
        }

        /**
         * Three passes in this order: drop tagged items lacking the variant (untagged items stay),
         * then drop bullet lists left with no items, then drop a heading directly followed by
         * another of the same level, so a section emptied by the first passes loses its title.
         * Example for "expert": "[P]" and "[E]" items stay, "[M]" and "[G]" items go.
         */
        @Override
        public Node process(Node document) {
            document.accept(new AbstractVisitor() {
                @Override
                public void visit(ListItem item) {
                    List<String> variants = getItemVariants(item);
                    if (!variants.isEmpty() && !variants.contains(variant))
                        item.unlink();
                    super.visit(item);
                }
            });
            document.accept(new AbstractVisitor() {
                @Override
                public void visit(BulletList list) {
                    if (list.getFirstChild() == null)
                        list.unlink();
                }
            });
            document.accept(new AbstractVisitor() {
                @Override
                public void visit(Heading heading) {
                    if (heading.getNext() instanceof Heading && heading.getLevel() == ((Heading) heading.getNext()).getLevel())
                        heading.unlink();
                }
            });
            return document;
        }
    }

    /**
     * Determine les variantes (premier, expert, etc) d'un élément
     */
    private static List<String> getItemVariants(ListItem item) {
        // Only an item whose first child is a paragraph starting with a text node is examined;
        // anything else yields an empty list.
        List<String> variants = new ArrayList<>();
        if (item.getFirstChild() instanceof Paragraph) {
            Paragraph paragraph = (Paragraph) item.getFirstChild();
            if (paragraph.getFirstChild() instanceof Text) {
                Text text = (Text) paragraph.getFirstChild();
                // Matches a single tag letter in square brackets at the very start of the text.
                Matcher matcher = Pattern.compile("^\\[([PEMG])].*").matcher(text.getLiteral());
                if (matcher.matches()) {
                    String codes = matcher.group(1);
                    for (char code : codes.toCharArray()) {
                        // Cases fall through with no break until G, so each letter also collects
                        // the variants listed after it: P gives premier, expert, maestro (the G
                        // case skips global for P); E gives expert, maestro, global; M gives
                        // maestro, global; G gives global.
                        switch (code) {
                            case 'P':
                                variants.add("premier");
                            case 'E':
                                variants.add("expert");
                            case 'M':
                                variants.add("maestro");
                            case 'G':
                                if (code != 'P')
                                    variants.add("global");
                                break;
                        }
                    }
                }
            }
        }
        return variants;
    }

    /**
     * Renders the full, unfiltered changelog and rewrites it for the static site: line breaks
     * before headings, lists and rules, indented items, tt and b in place of code and strong,
     * links into the online manual made relative to ../manuel/, a fixed title at the start of h2
     * headings replaced by "Version", and &quot; turned back into quotes.
     */
    public String toWeb(Locale locale) throws Exception {
        //htmlize
        String htmlized = toHTML(true)
                .replaceAll("<h(\\d)>", "\n<h$1>")
                .replace("<ul>", "\n<ul>")
                .replace("<hr />", "\n<hr>")
                .replace("<li", "  <li")
                .replace("<code>", "<tt>")
                .replace("</code>", "</tt>")
                .replace("<strong>", "<b>")
                .replace("</strong>", "</b>")
                .replace("<a href=\"https://www.product.example/manuel/", "<a href=\"../manuel/")
                .replace("<h2>Axial Finance", "<h2>Version")
                .replace("&quot;", "\"");

        // locale
        if (Locale.FRENCH.equals(locale)) {
            // Dates written as (yyyy-MM-dd) become long French dates; other locales keep the
            // numeric form.
            Pattern datePattern = Pattern.compile("\\((\\d{4}-\\d{2}-\\d{2})\\)");
            Matcher matcher = datePattern.matcher(htmlized);
            DateFormat fmt = DateFormat.getDateInstance(DateFormat.LONG, locale);
            // The matcher scans the string as it was before the loop, and each replace rewrites
            // every occurrence of that date at once, so a repeated date is simply found again with
            // nothing left to replace.
            while (matcher.find()) {
                String date = matcher.group(1);
                // The French long format writes the first of a month as "1 " followed by the
                // month; that leading "1 " becomes "1er ", while other day numbers keep their
                // digits.
                htmlized = htmlized.replace(matcher.group(0), "(" + fmt.format(new SimpleDateFormat("yyyy-MM-dd").parse(date)).replaceAll("^1 ", "1er ") + ")");
            }
        }
        return htmlized;
    }

    /**
     * Each argument is a Markdown path; missing files are reported on stderr and skipped.
     */
    public static void main(String[] args) throws Exception {
        for (String filename : args) {
            final File file = new File(filename);
            if (file.exists()) {
                Changelog changelog = new Changelog(file);
                // Moves headings down one level so level-1 titles become h2, which the h2 rewrite
                // in toWeb relies on.
                changelog.setHeadingShift(1);
                // Paths containing a /fr/ directory get French dates, all others English.
                Locale locale = filename.contains("/fr/") ? Locale.FRENCH : Locale.ENGLISH;
                // Output sits next to the source with everything from the last dot replaced, so
                // notes.md becomes notes.html.
                File targetFile = new File(file.getParent(), file.getName().substring(0, file.getName().lastIndexOf(".")) + ".html") ;
                Files.write(targetFile.toPath(), changelog.toWeb(locale).getBytes(StandardCharsets.UTF_8));
            }
            else {
                System.err.println("Fichier non trouvé : " + filename);
            }
        }
    }

}
