/*
 * Holds the preference file name and access mode, built through a chaining Builder whose defaults
 * are a fixed file name and Context.MODE_PRIVATE. The companion keeps one shared config that
 * initDefault replaces, and getInstance falls back to a default-built config when none has been
 * set.
 */
package pk.com.valmeto.pi_pharmaintelligence.utils.sharedpref

import android.content.Context

open class EasySharedPreferenceConfig(builder: Builder) {
    var fileName: String? = null
    var mode: Int? = null

    /**
     * Builder fields are non-null, so both values are set here and requireFileName and requireMode
     * succeed unless a field is later set to null.
     */
    init {
        this.fileName = builder.fileName
        this.mode = builder.mode
    }

    companion object{
        /**
         * One slot shared by all configs; each initDefault call overwrites it.
         */
        var instance : EasySharedPreferenceConfig? = null

        fun initDefault(config:EasySharedPreferenceConfig ){
            instance =  config
        }
    }

    // Returns the shared default config, creating one from a default Builder if none is set yet
    fun getInstance(): EasySharedPreferenceConfig{
        if(instance == null){
            instance = EasySharedPreferenceConfig(Builder())
        }

        return instance!!
    }

    fun requireFileName(): String{
        return fileName!!
    }

    fun requireMode(): Int{
        return mode!!

    }


    open class Builder(){

        var fileName: String = "pk.com.valmeto.pi_pharmaintelligence.App_Preference"
        var mode : Int = Context.MODE_PRIVATE

        /**
         * Returns the same Builder so calls chain, e.g.
         * Builder().inputFileName(key).inputMode(mode).build().
         */
        fun inputFileName(fileKey: String): Builder{
            this.fileName = fileKey
            return this
        }

        fun inputMode(mode: Int): Builder{
            this.mode = mode
            return this
        }

        /**
         * Values changed on the Builder after build do not alter the returned config, because its
         * fields are copied in init.
         */
        fun build(): EasySharedPreferenceConfig{
            return EasySharedPreferenceConfig(this)
        }
    }



}
