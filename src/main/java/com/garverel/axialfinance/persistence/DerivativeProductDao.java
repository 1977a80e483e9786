/*
 * Reads and replaces rows of the DERIVATIVE_PRODUCT table over JDBC connections taken from the
 * inherited data source, and turns each row into a DerivativeProduct through the shared
 * DerivativeProductMapper. Each call opens its own connection and closes it before returning. The
 * two lookups log any failure and return null or the list built so far. Saving replaces the whole
 * table: one transaction deletes every row, then batch-inserts the given collection, and rolls
 * back if any step throws.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.stocksmanager.model.DerivativeProduct;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

/**
 * Cette classe fournit l'accès aux {@link DerivativeProduct}.
 */
public class DerivativeProductDao extends JdbcSupport
{
	
	/**
	 * Returns null both when no row has this ID and when the query fails, so a null result alone
	 * does not show which case happened.
	 */
	public DerivativeProduct findDerivativeProduct(int id)
	{
		PreparedStatement stmt = null;
		Connection conn = null;
		DerivativeProduct product = null;
		try
		{
			conn = getDataSource().getConnection();
			stmt = conn.prepareStatement("SELECT * FROM DERIVATIVE_PRODUCT WHERE ID_DERIV=?");
			stmt.setInt(1, id);
			ResultSet rsStock = stmt.executeQuery();
			if (rsStock.next())
			{
				product = DerivativeProductMapper.getInstance().handle(rsStock);
			}
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, "Impossible de lire le produit dérivé " + id, ex);
		}
		finally
		{
			// The ResultSet is not passed here; closing the statement also closes its current
			// result set under JDBC.
			DbUtils.closeQuietly(conn, stmt, null);
		}
		
		return product;
	}
	
	public List<DerivativeProduct> listDerivativeProductsBySegment(int segmentId)
	{
		PreparedStatement stmt = null;
		Connection conn = null;
		List<DerivativeProduct> result = new ArrayList<>();
		try
		{
			conn = getDataSource().getConnection();
			// Only rows with DELISTE=0 are returned, sorted by NOM.
			stmt = conn.prepareStatement("SELECT * FROM DERIVATIVE_PRODUCT WHERE ID_SEG=? AND DELISTE=0 ORDER BY NOM");
			stmt.setInt(1, segmentId);
			ResultSet rsStock = stmt.executeQuery();
			while (rsStock.next())
			{
				DerivativeProduct product = DerivativeProductMapper.getInstance().handle(rsStock);
				result.add(product);
			}
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, "Impossible lire les produits dérivés du segment " + segmentId, ex);
		}
		finally
		{
			DbUtils.closeQuietly(conn, stmt, null);
		}
		
		// After an exception the list still holds every product mapped before the failure, so it
		// can be partial rather than empty.
		return result;
	}
	
	/**
	 * The DELETE has no WHERE clause, so products missing from the collection are removed and an
	 * empty collection leaves the table empty.
	 */
	public void saveDerivativeProducts(Collection<DerivativeProduct> products)
	{
		PreparedStatement stmt = null;
		Connection conn = null;
		try
		{
			conn = getDataSource().getConnection();
			// Auto-commit is turned off so the delete and the inserts commit together; a failure
			// after the delete rolls back and leaves the old rows in place.
			conn.setAutoCommit(false);
			
			// Supprimer
			stmt = conn.prepareStatement("DELETE FROM DERIVATIVE_PRODUCT");
			stmt.executeUpdate();
			stmt.close();
			
			// Insérer
			stmt = conn.prepareStatement("INSERT INTO DERIVATIVE_PRODUCT "
					+ "(ID_DERIV, ID_SEG, SYMBOL, IB_SYMBOL, NOM, EXPIRATION, ID_ROLLING, ID_SOUS_JACENT, ID_DERIV_SJ, CONTRACT_SIZE, DEVISE, MONTHS, ID_ECHELLE, DELISTE, FROM_CALTAREX) "
					+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			for (DerivativeProduct product : products)
			{
				// The index follows the column order of the INSERT, and each if/else branch uses
				// exactly one index. For example, a null rolling id sets NULL at index 7 and the
				// next value goes to index 8, so all 15 placeholders are filled.
				int i = 1;
				stmt.setLong(i++, product.getId());
				stmt.setLong(i++, product.getSegmentId());
				stmt.setString(i++, product.getSymbol());
				stmt.setString(i++, product.getIBSymbol());
				stmt.setString(i++, product.getNom());
				stmt.setString(i++, product.getExpiration());
				// Optional ids are written as SQL NULL rather than as 0.
				if (product.getRollingStockId() == null)
				{
					stmt.setNull(i++, Types.INTEGER);
				}
				else
				{
					stmt.setLong(i++, product.getRollingStockId());
				}
				if (product.getSousJacentId() == null)
				{
					stmt.setNull(i++, Types.INTEGER);
				}
				else
				{
					stmt.setLong(i++, product.getSousJacentId());
				}
				if (product.getDerivativeSousJacentId() == null)
				{
					stmt.setNull(i++, Types.INTEGER);
				}
				else
				{
					stmt.setLong(i++, product.getDerivativeSousJacentId());
				}
				stmt.setDouble(i++, product.getContractSize());
				stmt.setString(i++, product.getDevise());
				stmt.setShort(i++, product.getMonthBits());
				if (product.getIdEchelle() == null)
				{
					stmt.setNull(i++, Types.INTEGER);
				}
				else
				{
					
					stmt.setLong(i++, product.getIdEchelle());
				}
				stmt.setBoolean(i++, product.isDeliste());
				stmt.setBoolean(i++, product.isFromCaltaRex());
				stmt.addBatch();
			}
			// All rows go to the database in one batch, and the commit follows only if the batch
			// succeeds.
			stmt.executeBatch();
			stmt.close();
			conn.commit();
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, "Impossible d'enregistrer les produits dérivés", ex);
			try
			{
				if (conn != null)
				{
					conn.rollback();
				}
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		finally
		{
			DbUtils.closeQuietly(conn, stmt, null);
		}
	}
	
}
