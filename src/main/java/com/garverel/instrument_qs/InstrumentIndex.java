/*
 * Maintains a Lucene index of financial instruments in one directory through a single IndexWriter
 * and a near-real-time reader and searcher opened from it. open() probes the index and compares
 * its version file with INDEX_VERSION, recreating the index when the probe fails or the version
 * differs. All writes go through the writer, but only reload(), called by index() and reset(),
 * commits and swaps in a fresh reader and searcher, so other writes stay invisible to search() and
 * count() until then. search() turns a request into a boolean query and rebuilds InstrumentRef
 * objects from stored fields.
 */
package com.garverel.instrument_qs;

import com.garverel.instrument_qs.lucene.KeywordLowerCaseAnalyser;

import java.io.Closeable;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.FeatureField;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexOptions;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;

/**
 * Lucene implementation of the instrument index
 * <p> =================================================================== </p>
 * <p> id : long </p>
 * <p> name : text </p>
 * <p> currency : text </p>
 * <p> mnemo : text </p>
 * <p> isin : text </p>
 * <p> figi : text </p>
 * <p> type : string </p>
 * <p> exchangeId : text </p>
 * <p> country : text </p>
 * <p> -------------------------------------------------------------------- </p>
 * <p> priority : feature field</p>
 */
public class InstrumentIndex implements Closeable {
    private static Logger log = Logger.getLogger(InstrumentIndex.class.getName());

    /**
     * Compared in open() with the version file; a mismatch, including a missing file that reads as
     * 0, reopens in CREATE mode and drops all documents, so raising it forces a rebuild on the
     * next open.
     */
    public static final int INDEX_VERSION = 2;

    /**
     * Runs a one-hit probe search for "TOTAL" and raises IOException on zero hits, so an index
     * where no name, mnemo or isin matches the probe counts as empty. Opening in CREATE_OR_APPEND
     * creates an empty index if none exists, and try-with-resources closes it, releasing the
     * writer lock before open() opens the directory again.
     */
    public static void checkIndex(Path indexPath) throws IOException {
        try (InstrumentIndex index = new InstrumentIndex(indexPath)) {
            // verifier que l'index n'est pas vide
            if (index.search(new InstrumentSearchRequest("TOTAL").limit(1)).getTotalHits() == 0) {
                throw new IOException("L'index est vide");
            }
        }
    }

    /**
     * A passing probe with a matching version keeps the documents; a version mismatch starts an
     * empty index with CREATE; an IOException from the probe deletes every file in the directory,
     * version file included, and then uses CREATE. For example a version file holding "5:1" gives
     * index version 1, not 2, so the index is recreated.
     */
    public static InstrumentIndex open(Path indexPath) throws IOException {
        IndexWriterConfig.OpenMode openMode;
        try {
            // verification de l'index puis chargement de la version
            checkIndex(indexPath);
            InstrumentIndexVersion version = new InstrumentIndexVersion(indexPath);
            version.load();
            // la version d'index a-t-elle change
            if (version.getIndexVersion() == INDEX_VERSION) {
                openMode = IndexWriterConfig.OpenMode.CREATE_OR_APPEND;
            }
            else {
                log.info("La version de l'index a changé (" + version.getIndexVersion() + " -> " + INDEX_VERSION + "), réinitialisation de l'index");
                openMode = IndexWriterConfig.OpenMode.CREATE;
            }
        }
        catch (IOException e) {
            log.log(Level.INFO, "L'index est corrompu ou inexistant, réinitialisation de l'index", e);
            // recreation de l'index
            FSDirectory directory = FSDirectory.open(indexPath);
            for (String file : directory.listAll()) {
                directory.deleteFile(file);
            }
            openMode = IndexWriterConfig.OpenMode.CREATE;
        }
        return new InstrumentIndex(indexPath, openMode);
    }

    protected FSDirectory directory;
    private IndexWriter writer;
    private IndexReader reader; // lecteur de lindex
    private IndexSearcher searcher; // moteur de recherche

    /**
     * FIELD TYPES
     */

    private final FieldType singleTermType = new FieldType();

    {
        // Stored so search() can read the value back, tokenized by the writer's
        // KeywordLowerCaseAnalyser, and indexed with document ids only, without frequencies or
        // positions; frozen against later changes.
        singleTermType.setStored(true);
        singleTermType.setTokenized(true);
        singleTermType.setIndexOptions(IndexOptions.DOCS);
        singleTermType.freeze();
    }

    private final FieldType singleRawTermType = new FieldType();

    {
        // Not tokenized, so the value is indexed as one exact term and the type filter must match
        // its case and spelling; only the search text is lowercased by the request.
        singleRawTermType.setStored(true);
        singleRawTermType.setTokenized(false);
        singleRawTermType.setIndexOptions(IndexOptions.DOCS);
        singleRawTermType.freeze();
    }

    /**
     * ===============================================================================================================
     * Instrument Index version
     * ===============================================================================================================
     **/

    protected final InstrumentIndexVersion version;

    public InstrumentIndexVersion getVersion() {
        return version;
    }

    /**
     * ===============================================================================================================
     * Instrument Index constructor
     * ===============================================================================================================
     **/

    /**
     * Construction de l'index en mode CREATE_OR_APPEND
     *
     * @throws IOException
     */
    public InstrumentIndex(Path indexPath) throws IOException {
        this(indexPath, IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
    }

    /**
     * Construction de l'index
     *
     * @param indexPath
     * @param openMode
     * @throws IOException
     */
    public InstrumentIndex(Path indexPath, IndexWriterConfig.OpenMode openMode) throws IOException {
        // Open the index directory
        this.directory = FSDirectory.open(indexPath);

        // Create a new index writer
        IndexWriterConfig writerConfig = new IndexWriterConfig(new KeywordLowerCaseAnalyser());
        writerConfig.setOpenMode(openMode);
        // IndexWriter holds the directory's write lock, so a second instance on the same path
        // fails while this one is open.
        this.writer = new IndexWriter(directory, writerConfig);
        // A reader opened from the writer sees its changes up to this moment, committed or not;
        // later writes need reload().
        this.reader = DirectoryReader.open(writer);
        this.searcher = new IndexSearcher(reader);

        // After a CREATE caused by a version mismatch this still loads the old numbers, which stay
        // until index() saves new ones.
        this.version = new InstrumentIndexVersion(indexPath);
        this.version.load();
    }

    /**
     * Each resource is closed in its own try so one failure does not skip the rest, and the
     * failures are attached as suppressed to one IOException. With Lucene's default configuration
     * closing the writer also commits pending changes.
     */
    @Override
    public void close() throws IOException {
        // Gather any exceptions
        List<Throwable> suppressedExceptions = new ArrayList<>();

        // Close resources and collect exceptions
        try {
            writer.close();
        } catch (Exception e) {
            suppressedExceptions.add(e);
        }

        try {
            reader.close();
        } catch (IOException e) {
            suppressedExceptions.add(e);
        }

        try {
            directory.close();
        } catch (IOException e) {
            suppressedExceptions.add(e);
        }

        // If there were any exceptions, throw a single exception with all the
        // suppressed exceptions attached.
        if (!suppressedExceptions.isEmpty()) {
            IOException e = new IOException("Failed to close the index manager");
            for (Throwable exception : suppressedExceptions) {
                e.addSuppressed(exception);
            }
            throw e;
        }
    }

    /**
     * ===============================================================================================================
     * Instrument Index statistics
     * ===============================================================================================================
     **/

    public int count() {
        // Counts live documents of the current reader, so writes since the last reload() or open
        // are not included.
        return reader.numDocs();
    }

    /**
     * ===============================================================================================================
     * Instrument Index load / refresh
     * ===============================================================================================================
     **/

    public void reset() throws IOException {
        // The version file is left as it is; reload() commits the deletion and exposes the empty
        // index.
        writer.deleteAll();
        reload();
    }

    /**
     * Commits pending writes before looking for a newer reader. A new reader is opened before the
     * old one is closed, a close failure is only printed, and the searcher is rebuilt on the new
     * reader.
     */
    public void reload() throws IOException {
        log.info("Rechargement de l'index...");
        writer.commit();
        // null si l'index n'a pas change
        IndexReader reader = DirectoryReader.openIfChanged((DirectoryReader) this.reader);
        if (reader != null) {
            try {
                this.reader.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            this.reader = reader;
            this.searcher = new IndexSearcher(reader);
        }
    }

    /**
     * ===============================================================================================================
     * Index search
     * ===============================================================================================================
     **/

    public InstrumentSearchResult search(InstrumentSearchRequest request) throws IOException {
        long start = System.currentTimeMillis();
        // lancer la recherche
        InstrumentSearchResult result = new InstrumentSearchResult();
        Query query = buildQuery(request);
        // par score puis ordre alpabetique
        Sort sorter = new Sort(SortField.FIELD_SCORE, new SortField("name", SortField.Type.STRING));
        TopFieldDocs docs = searcher.search(query, request.getMaxResults(), sorter, request.getScore());
        // temps
        result.setQueryTime(System.currentTimeMillis() - start);
        // resultats
        result.setTotalHits(docs.totalHits.value);
        for (ScoreDoc scoreDoc : docs.scoreDocs) {
            Document doc = searcher.doc(scoreDoc.doc);
            InstrumentRef instrument = new InstrumentRef(Long.parseLong(doc.get("id")), doc.get("name"))
                    .setMnemo(doc.get("mnemo"))
                    .setIsin(doc.get("isin"))
                    .setFigi(doc.get("figi"))
                    .setType(doc.get("type"))
                    .setExchangeId(doc.get("exchangeId") != null ? Integer.parseInt(doc.get("exchangeId")) : 0)
                    .setCountry(doc.get("country"))
                    .setCurrency(doc.get("currency"))
                    .setScore(scoreDoc.score);

            result.addInstrumentRef(instrument);
        }

        // parametre debugage
        if (request.getExplain()) {
            for (ScoreDoc scoreDoc : docs.scoreDocs) {
                Document doc = searcher.doc(scoreDoc.doc);
                System.out.println("Explanation for " + doc.get("name") + " (score: " + scoreDoc.score + ")");
                System.out.println(searcher.explain(query, scoreDoc.doc));
            }

        }

        return result;
    }

    /**
     * Construction de la qurey de recherche
     *
     * @param request
     * @return
     * @throws IOException
     */
    private Query buildQuery(InstrumentSearchRequest request) throws IOException {
        // The query has a mandatory match-all clause, a mandatory text group, an optional priority
        // clause and mandatory constant-score filters. The request has already lowercased the
        // text.
        BooleanQuery.Builder qb = new BooleanQuery.Builder();
        // tous les documents
        qb.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);

        /* requete sur les differents champs */
        boolean usePriorityBoosting = false;
        // With only SHOULD clauses the group needs at least one match, so as a MUST clause it
        // filters documents as well as scoring them.
        BooleanQuery.Builder qbText = new BooleanQuery.Builder();
        // A 12-character text starting with "bbg" is looked up as a figi only, with no priority
        // boost; any other text takes the general path.
        if (request.getText().length() == 12 && request.getText().startsWith("bbg")) {
            // Lookup figi
            qbText.add(new TermQuery(new Term("figi", request.getText())), BooleanClause.Occur.SHOULD);
        }
        else {
            usePriorityBoosting = true;

            // Lookup sur le nom
            qbText.add(new BoostQuery(new TermQuery(new Term("name", request.getText())), 3), BooleanClause.Occur.SHOULD);

            // Lookup mnemonique (avec ! automatique si mnemo court)
            qbText.add(new BoostQuery(new TermQuery(new Term("mnemo", request.getText())), 3), BooleanClause.Occur.SHOULD);
            // Texts of at most five characters not ending in "!" also try the mnemo plus "!": "ai"
            // also looks up "ai!", while a six-character text does not.
            if (request.getText().length() <= 5 && !request.getText().endsWith("!")) {
                qbText.add(new BoostQuery(new TermQuery(new Term("mnemo", request.getText() + '!')), 3), BooleanClause.Occur.SHOULD);
            }

            // Lookup isin
            qbText.add(new BoostQuery(new TermQuery(new Term("isin", request.getText())), 3), BooleanClause.Occur.SHOULD);

            // Lookup sur le name (wildcard)
            // * le nom commence par le mot recherche
            String normalized = normalize(request.getText());
            // The text is first run through the indexing analyser so the patterns compare with
            // names in their indexed form. Matched SHOULD clauses add up, so a name term matching
            // the first-word pattern (text, space, anything) also matches the prefix and contains
            // patterns and outscores one that only contains the text.
            qbText.add(new BoostQuery(new WildcardQuery(new Term("name", normalized + " *")), 0.25f), BooleanClause.Occur.SHOULD); // (or prefix)
            // * peut commencer par la phrase de recherche
            qbText.add(new BoostQuery(new WildcardQuery(new Term("name", normalized + "*")), 0.15f), BooleanClause.Occur.SHOULD);
            qbText.add(new WildcardQuery(new Term("name", '*' + normalized + '*')), BooleanClause.Occur.SHOULD); //contains
        }
        qb.add(qbText.build(), BooleanClause.Occur.MUST);

        // Lookup suivant priorité
        if (usePriorityBoosting) {
            // The saturation query adds S / (S + 150) for priority S: 100 gives 0.4, 300 about
            // 0.67 and 440 about 0.75. As a SHOULD clause it only ranks and never filters.
            Query priorityQuery = FeatureField.newSaturationQuery("priority", "priority", 1f, 150f);
            qb.add(new BoostQuery(priorityQuery, 1), BooleanClause.Occur.SHOULD);
        }

        // Lookup suivant echange
        if (request.getExchanges() != null) {
            // Any listed exchange id matches, compared as its decimal string, and the constant
            // score keeps the filter from reordering hits. An empty array builds a query without
            // clauses, which matches nothing, and documents stored without exchangeId never pass.
            BooleanQuery.Builder queryExchange = new BooleanQuery.Builder();
            for (int exchangeId : request.getExchanges()) {
                queryExchange.add(new TermQuery(new Term("exchangeId", "" + exchangeId)), BooleanClause.Occur.SHOULD);
            }
            qb.add(new ConstantScoreQuery(queryExchange.build()), BooleanClause.Occur.MUST);
        }

        // Same as the exchange filter, but types are compared exactly as given since the type
        // field is not analysed.
        if (request.getTypes() != null) {
            BooleanQuery.Builder queryType = new BooleanQuery.Builder();
            for (String type : request.getTypes()) {
                queryType.add(new TermQuery(new Term("type", type)), BooleanClause.Occur.SHOULD);
            }
            qb.add(new ConstantScoreQuery(queryType.build()), BooleanClause.Occur.MUST);
        }

        return qb.build();
    }

    /**
     * Return a normalized representation of the input text.
     */
    private String normalize(String s) throws IOException {
        // Tokens are joined with single spaces; reset, end and close follow the order Lucene's
        // TokenStream contract requires.
        Analyzer analyzer = new KeywordLowerCaseAnalyser();
        TokenStream tokenStream = analyzer.tokenStream("name", new StringReader(s));
        CharTermAttribute charTermAttribute = tokenStream.addAttribute(CharTermAttribute.class);
        tokenStream.reset();
        StringBuilder result = new StringBuilder();
        while (tokenStream.incrementToken()) {
            if (result.length() > 0) {
                result.append(" ");
            }
            result.append(charTermAttribute.toString());
        }
        tokenStream.end();
        tokenStream.close();
        return result.toString();
    }

    /**
     * ===============================================================================================================
     * Instrument Index modification
     * ===============================================================================================================
     **/

    /**
     * Indexation de la liste des instruments
     *
     * @throws IOException
     */
    public <T> void index(Stream<T> instruments, Function<T, InstrumentRef> exporter, long schemaVersion) throws IOException {
        // Items are converted and added in parallel, which IndexWriter allows; an IOException
        // comes back wrapped in RuntimeException, leaving documents already added in the writer.
        // Existing documents are not replaced. Only after all adds are the version file saved and
        // reload() run, which commits and exposes the new documents.
        instruments.parallel().forEach(instrument -> {
            try {
                writer.addDocument(toDoc(exporter.apply(instrument)));
            }
            catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        version.setIndexVersion(INDEX_VERSION);
        version.setSchemaVersion(schemaVersion);
        version.save();
        this.reload();
    }

    /**
     * No id check: adding an id already present leaves two documents, while update() replaces by
     * id.
     */
    public void add(InstrumentRef ref) throws IOException {
        writer.addDocument(toDoc(ref));
    }

    /**
     * Deletes all documents whose id term equals the decimal id, "42" for id 42, and adds the new
     * one in one writer call.
     */
    public void update(InstrumentRef ref) throws IOException {
        writer.updateDocument(new Term("id", "" + ref.getId()), toDoc(ref));
    }

    public void delete(long instrumentId) throws IOException {
        writer.deleteDocuments(new Term("id", "" + instrumentId));
    }

    /**
     * Conversion en document Lucene a indexer
     *
     * @param ref
     * @return
     */
    private Document toDoc(InstrumentRef ref) {
        Document doc = new Document();

        // An unanalysed StringField, so update() and delete() match it by the exact decimal
        // string.
        doc.add(new StringField("id", "" + ref.getId(), Field.Store.YES));

        // Name, type and country are added unconditionally and must not be null; the optional
        // fields below are skipped when null or, for exchangeId, when 0.
        doc.add(new Field("name", ref.getName(), singleTermType));
        doc.add(new SortedDocValuesField("name", new BytesRef(ref.getName())));

        if (ref.getCurrency() != null) {
            doc.add(new Field("currency", ref.getCurrency(), singleTermType));
        }

        if (ref.getMnemo() != null) {
            doc.add(new Field("mnemo", ref.getMnemo(), singleTermType));
        }

        if (ref.getIsin() != null) {
            doc.add(new Field("isin", ref.getIsin(), singleTermType));
        }

        if (ref.getFigi() != null) {
            doc.add(new Field("figi", ref.getFigi(), singleTermType));
        }

        doc.add(new Field("type", ref.getType(), singleRawTermType));

        if (ref.getExchangeId() != 0) {
            doc.add(new Field("exchangeId", Integer.toString(ref.getExchangeId()), singleTermType));
        }

        doc.add(new Field("country", ref.getCountry(), singleTermType));

        // Lucene's FeatureField accepts only positive finite values; buildQuery's saturation query
        // reads this field.
        doc.add(new FeatureField("priority", "priority", priority(ref)));

        return doc;
    }

    /**
     * affectation de priorite / freuence d'affichage
     *
     * @param ref
     * @return
     */
    private float priority(InstrumentRef ref) {
        // priorite par defaut
        float val = 100;
        // Types not listed keep 100, and the type must not be null, since a switch on a null
        // string throws. Bonuses then add 50, 50 and 20, so a primary index component of type ACT
        // on exchange 1 gets 300 + 50 + 50 + 20 = 420.
        switch (ref.type) {
            case "IND":
                val = 380 + 60;
                break;
            case "ACT":
                val = 300;
                break;
            case "FUT":
                val = (ref.getId() >= 2000 && ref.getId() < 3000 ? 250 : 200);
                break;
            case "TRA":
                val = 180;
                break;
            case "OPT":
                // Days since the Unix epoch less 50 × 365, as years, are subtracted from 100: an
                // expiry 18250 + 730 days after the epoch gives 730 days, 2 years and priority 98,
                // while an earlier expiry gives negative days and a priority above 100. Without
                // expiration it stays 100.
                if (ref.getExpiration() != null) {
                    long days = ref.getExpiration().getTime() / (1000 * 60 * 60 * 24); // giorni
                    days -= (50 * 365); // depuis 2020
                    val -= (days / 365.0f);
                }
                break;
            case "CER":
            case "TUR":
            case "WAR":
            case "OBL":
                val = 50;
                break;
        }

        // Composant index
        if (ref.isIndexComponent()) val += 50;

        // INstrument primaire
        if (ref.isPrimary()) val += 50;

        // Places majeures
        switch (ref.exchangeId) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 24:
            case 23:
            case 22:
            case 21:
                val += 20;
                break;
        }

        return val;
    }
}
