package it.fenvinex.easymeetingS.Camera2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * TextureView that measures itself to a width:height ratio. The result is the largest size with
 * that ratio that fits inside the space the parent offers.
 */
public class AutoFitTextureView extends TextureView {
    private int mRatioWidth = 0; //Relação de aspecto
    private int mRatioHeight = 0;//Relação de aspecto

    /**
     * Cria uma nova instancia de {@link AutoFitTextureView}
     * @param context O Context.
     */
    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    /**
     * Cria uma nova instancia de {@link AutoFitTextureView}.
     * @param context O Context.
     * @param attrs Os atributos.
     */
    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Cria uma nova instancia de {@link AutoFitTextureView}.
     * @param context O Context.
     * @param attrs Os atributos.
     * @param defStyle Style.
     */
    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Define as dimensões do aspect para esta {@link android.view.TextureView}.
     * @param width  Tamanho da relação de aspecto relativo. Deve ser um inteiro positivo
     * @param height Tamanho da relação de aspecto relativo. Deve ser um inteiro positivo
     */
    public void setAspectRatio(int width, int height) {
        // Zero is accepted and means "no ratio". onMeasure then uses the offered size unchanged.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        // Makes onMeasure run again so the new ratio takes effect.
        requestLayout(); //Pedindo o layout da classe Android
    }

    /**
     * Metodo para configuração do tamanho do componente.
     * @param widthMeasureSpec Uma requisição de tamanho horizontal com modo.
     * @param heightMeasureSpec Uma requisição de tamanho vertical com modo
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // super runs first so a measured dimension is always set. The calls below then replace it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); //chamada do super da classe

        int width = MeasureSpec.getSize(widthMeasureSpec);  //armazena o size do witdh
        int height = MeasureSpec.getSize(heightMeasureSpec); //armazena o size do height

        //Verifica se a relação de aspecto ainda não foi definida
        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height); //define o witdh e o heigth com o tamanho obtido
        } else {
            // Integer math truncates. Example: offered 1080x1920 with ratio 3:4 gives 1920*3/4 =
            // 1440, which is more than 1080. So the width is kept and the height becomes 1080*4/3
            // = 1440, for a result of 1080x1440.
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }
    }

}
