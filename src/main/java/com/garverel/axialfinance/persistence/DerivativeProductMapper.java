/*
 * Copies the current row of a ResultSet into a new DerivativeProduct. One stateless instance is
 * shared by every caller.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.stocksmanager.model.DerivativeProduct;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbutils.ResultSetHandler;

class DerivativeProductMapper implements ResultSetHandler<DerivativeProduct>
{
	
	private static final DerivativeProductMapper INSTANCE = new DerivativeProductMapper();
	
	public static DerivativeProductMapper getInstance()
	{
		return INSTANCE;
	}
	
	
	/**
	 * Reads only the current row and never calls next(), so the caller must have positioned the
	 * cursor first.
	 */
	@Override
	public DerivativeProduct handle(ResultSet rsStock) throws SQLException
	{
		DerivativeProduct product = new DerivativeProduct();
		product.setId(rsStock.getInt("ID_DERIV"));
		product.setSegmentId(rsStock.getInt("ID_SEG"));
		product.setSymbol(rsStock.getString("SYMBOL"));
		product.setIBSymbol(rsStock.getString("IB_SYMBOL"));
		product.setNom(rsStock.getString("NOM"));
		product.setExpiration(rsStock.getString("EXPIRATION"));
		product.setContractSize(rsStock.getDouble("CONTRACT_SIZE"));
		product.setDevise(rsStock.getString("DEVISE"));
		product.setFromCaltaRex(rsStock.getBoolean("FROM_CALTAREX"));
		// getLong returns 0 for SQL NULL, so 0 is taken as "no id" and the setter is skipped,
		// leaving that field at its default.
		long borrowedId = rsStock.getLong("ID_SOUS_JACENT");
		if (borrowedId != 0)
		{
			product.setSousJacentId(borrowedId);
		}
		borrowedId = rsStock.getLong("ID_DERIV_SJ");
		if (borrowedId != 0)
		{
			product.setDerivativeSousJacentId(borrowedId);
		}
		long echelleId = rsStock.getLong("ID_ECHELLE");
		if (echelleId != 0)
		{
			product.setIdEchelle(echelleId);
		}
		return product;
	}

}
