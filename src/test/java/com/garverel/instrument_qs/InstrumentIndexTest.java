/*
 * InstrumentIndex is opened on a folder, filled from a stream of InstrumentRef with an identity
 * mapping and schema version 7, and queried with InstrumentSearchRequest. The tests check search
 * by mnemonic, ISIN and name, with accents and case folded, and a filter by exchange id. The index
 * is closed, then reopened on the same folder, and must still hold its four entries since its
 * version is unchanged.
 */
package com.garverel.instrument_qs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The instrument search finds instruments by mnemonic, ISIN or name, accents and case
 * aside, and can be limited to some exchanges.
 */
class InstrumentIndexTest {

	@TempDir
	Path folder;

	private static List<Long> ids(InstrumentSearchResult result) {
		List<Long> ids = new ArrayList<>();
		for (InstrumentRef ref : result)
			ids.add(ref.getId());
		return ids;
	}

	@Test
	void instrumentsAreFoundByMnemonicIsinOrNameAndFilteredByExchange() throws IOException {
		// Try-with-resources closes the index before the reopen below uses the same folder.
		try (InstrumentIndex index = InstrumentIndex.open(folder)) {
			// Refs 1 and 4 share the name, mnemonic and ISIN but sit on exchanges 1 and 21, so
			// only the exchange filter tells them apart.
			index.index(Stream.of(
					new InstrumentRef(1, "TOTALENERGIES").setMnemo("TTE").setIsin("FR0000120271").setType("ACT").setExchangeId(1).setCountry("FR"),
					new InstrumentRef(2, "Société Générale").setMnemo("GLE").setIsin("FR0000130809").setType("ACT").setExchangeId(1).setCountry("FR"),
					new InstrumentRef(3, "TOTAL GABON").setMnemo("EC").setIsin("GA0000121459").setType("ACT").setExchangeId(1).setCountry("FR"),
					new InstrumentRef(4, "TOTALENERGIES").setMnemo("TTE").setIsin("FR0000120271").setType("ACT").setExchangeId(21).setCountry("US")),
					ref -> ref, 7);
			assertEquals(4, index.count());

			// Both TTE entries must be the first two hits; sorting their ids means their order
			// between themselves is not checked.
			assertEquals(List.of(1L, 4L), ids(index.search(new InstrumentSearchRequest("tte"))).subList(0, 2).stream().sorted().toList());
			assertEquals(List.of(2L), ids(index.search(new InstrumentSearchRequest("FR0000130809"))));
			assertEquals(List.of(2L), ids(index.search(new InstrumentSearchRequest("societe"))), "accents are folded");
			// "Total" matches TOTALENERGIES and TOTAL GABON; withExchanges(1) drops ref 4 on
			// exchange 21, leaving 1 and 3.
			assertEquals(List.of(1L, 3L), ids(index.search(new InstrumentSearchRequest("Total").withExchanges(1))).stream().sorted().toList());
			assertEquals(7, index.getVersion().getSchemaVersion());
		}
		try (InstrumentIndex reopened = InstrumentIndex.open(folder)) {
			assertEquals(4, reopened.count(), "an index of the current version is kept when reopened");
		}
	}
}
