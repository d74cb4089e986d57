package com.welveza.ml.http

import com.welveza.ml.models.AlternativeLottoResult
import com.welveza.ml.models.DateResponse
import com.welveza.ml.models.LottoResult

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Declares the Retrofit GET endpoints for lotto results, alternative results and server time, with
 * method arguments sent as query parameters. It also holds the base URLs that HttpManager and the
 * socket service use as defaults.
 */
interface HttpService {

    @GET("lotto_result")
    fun getLottoResult(): Call<LottoResult.LottoResultWrapper>

    /**
     * Overloads the no-argument form; only this one sends input_date and api_key.
     */
    @GET("result")
    fun getLottoResult(
        @Query("input_date") date: String,
        @Query("api_key") key: String
    ): Call<LottoResult.LottoResultWrapper>

    @GET("alternative_result")
    fun getAlternativeResult(): Call<AlternativeLottoResult>

    @GET("v2/alternative_result")
    fun getAlternativeResult(
        @Query("input_date") date: String,
        @Query("game") gameName: String,
        @Query("api_key") key: String
    ): Call<AlternativeLottoResult>

    @GET("time")
    fun getDate(
        @Query("api_key") key: String
    ): Call<DateResponse>

    companion object {
        const val BASE_URL = "https://results.example/"
        const val VIETNAM_BASE_URL = "https://vn-results.example/"
    }
}
