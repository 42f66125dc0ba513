/*
 * Holds the ContractServiceModel list read from a response's "data" key; unlike BrandModelOutput
 * and CityOutput, it does not implement Parcelable.
 */
package com.gt.service.servicemodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContractServiceOutput {

	@SerializedName("data")
	private List<ContractServiceModel> contractServiceModels;

	public List<ContractServiceModel> getContractServiceModels() {
		return contractServiceModels;
	}

	public void setContractServiceModels(List<ContractServiceModel> contractServiceModels) {
		this.contractServiceModels = contractServiceModels;
	}
}
