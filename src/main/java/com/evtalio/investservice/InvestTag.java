package com.evtalio.investservice;

// Filter type accepted by InvestDataApi#applyFilter; declares no members.
public interface InvestTag {
}
