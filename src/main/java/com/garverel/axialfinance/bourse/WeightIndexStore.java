package com.garverel.axialfinance.bourse;

import com.garverel.stocksmanager.model.Stock;
import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This singleton holds the weight index of stocks, persisted in a JSON file
 */
public class WeightIndexStore {

    /** unique class instance */
    private static final WeightIndexStore INSTANCE = new WeightIndexStore();

    /** data map stock id => weight index */
    private Map<Long, Double> weightIndexes = new HashMap<>();

    /** path of the file */
    private String  dataFolder = ContexteBourse.getDataPath() + "fichiers";

    /** Name of file to persist weight index */
    private String  fileName = "weightindex-var.json";

    /** logger */
    private Logger logger = Logger.getLogger(this.getClass().getName());

    //------------------------------------------------------------------------
    /**
     * Get singleton of weight index store
     *
     * @return singleton instance of store
     */
    synchronized public static WeightIndexStore getInstance() {
        return INSTANCE;
    }

    //------------------------------------------------------------------------
    /**
     * Constructor
     */
    private WeightIndexStore() {
        // reload saved value in constructor
        load();
    }

    //------------------------------------------------------------------------
    /**
     * Get stored weight index
     *
     * @param stock
     * @return weight index, or null if none is stored
     */
    public Double getWeightIndex(Stock stock) {
        // A missing id gives null, never 0.
        if (weightIndexes.get(stock.getId()) != null) {
            return weightIndexes.get(stock.getId());
        }
        return null;
    }

    //------------------------------------------------------------------------
    /**
     * Set new weight index
     *
     * @param stock
     * @param indexWeight
     */
    public void setWeightIndex(Stock stock, double indexWeight) {
        // Only memory is changed; save writes the file.
        weightIndexes.put(stock.getId(), indexWeight);
    }

    //------------------------------------------------------------------------
    /**
     * Eliminates stored weight index
     *
     * @param stock
     */
    public void removeWeightIndex(Stock stock) {
        weightIndexes.remove(stock.getId());
    }

    //------------------------------------------------------------------------
    // save and load
    //------------------------------------------------------------------------
    public void save() {
        Gson gsonResponse = new Gson();

        // Rewrites the whole file from the map; on an IO failure the file may be partly written
        // and the error is only logged.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(getFile()))) {
            JsonWriter jsonWriter = gsonResponse.newJsonWriter(writer);
            // JSON object keys are strings, so the Long ids are written as text and parsed back in
            // load.
            gsonResponse.toJson(weightIndexes, Map.class, jsonWriter);

            writer.flush();

        } catch (IOException exception) {
            logger.log(Level.WARNING, "Impossible d'enregistrer le fichier " + fileName, exception);
        }
    }

    //------------------------------------------------------------------------
    /**
     * Load saved weight indexes during initialization
     */
    @SuppressWarnings("unchecked")
    public void load() {
        // when we have not file we can not do anything
        File file = getFile();
        if (!file.exists()) {
            return;
        }

        // GSON INIT
        Gson gsonResponse = new Gson();

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            // Gson reads numbers in an untyped Map as Double, so the values fit the Double map.
            Map<String, Object> weightIndex = gsonResponse.fromJson(br, Map.class);
            for (String key : weightIndex.keySet()) {
                try {
                    // A key that is not a whole number is skipped, so one bad key does not stop
                    // the load.
                    Long id = Long.parseLong(key);
                    ((Map) weightIndexes).put(id, weightIndex.get(key));

                } catch (NumberFormatException e) {
                    // keys that are not stock ids are ignored
                }
            }


        } catch (Exception exception) {
            logger.log(Level.WARNING, "Impossible de restorer le fichier " + fileName, exception);
        }
    }


    //------------------------------------------------------------------------
    /**
     * File of persisted weight indexes, creating its folder if needed
     *
     * @return file of weight indexes
     */
    private File getFile() {
        if (!new File(dataFolder).exists()) {
            // mkdir creates one level only; if the parent of the data path is missing, the folder
            // is not created and the file cannot be written.
            new File(dataFolder).mkdir();
        }

        return new File(dataFolder, fileName);
    }

    //------------------------------------------------------------------------
}
