// Stand-in for the platform's native PDF writer behind android.graphics.pdf.PdfDocument (Skia's PDF backend):
// Robolectric has no natives for it, so every PdfDocument is closed from the start ("document is closed!").
// This shadow keeps the Java side (pages, PageInfo, canvases) and writes a plain PDF 1.4 file: one page per
// finished page, at its size, with the text drawn on its canvas in Helvetica (read from Robolectric's default,
// legacy, canvas shadow). Lines and images are not kept.
package com.brarovo.pillbox.stubs.pdf

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCanvas
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    @RealObject private lateinit var real: PdfDocument
    private class Page(val width: Int, val height: Int, val content: String)
    private val pages = mutableListOf<Page>()

    @Implementation fun nativeCreateDocument(): Long = 1L
    @Implementation fun nativeFinishPage(document: Long) = Unit
    @Implementation fun nativeClose(document: Long) = Unit

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        val canvas = Shadow.extract<ShadowCanvas>(page.canvas)
        val content = (0 until canvas.textHistoryCount).joinToString("\n") { i ->
            val text = canvas.getDrawnTextEvent(i)
            val escaped = text.text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
            "BT /F1 ${text.paint.textSize} Tf ${text.x} ${page.info.pageHeight - text.y} Td ($escaped) Tj ET"
        }
        pages += Page(page.info.pageWidth, page.info.pageHeight, content)
        reflector(PdfDocumentReflector::class.java, real).finishPage(page)
    }

    @Implementation
    fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) {
        val pdf = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun obj(body: String) {
            offsets += pdf.size()
            pdf.write("${offsets.size} 0 obj\n$body\nendobj\n".toByteArray(Charsets.ISO_8859_1))
        }
        pdf.write("%PDF-1.4\n".toByteArray())
        // Objects: 1 catalog, 2 page tree, 3 font, then a page and its content stream per page.
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${4 + 2 * it} 0 R" }}] /Count ${pages.size} >>")
        obj("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>")
        pages.forEachIndexed { i, page ->
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${page.width} ${page.height}] /Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + 2 * i} 0 R >>")
            val stream = page.content.toByteArray(Charsets.ISO_8859_1)
            obj("<< /Length ${stream.size} >>\nstream\n${String(stream, Charsets.ISO_8859_1)}\nendstream")
        }
        val xref = pdf.size()
        pdf.write(
            ("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n" +
                offsets.joinToString("") { "%010d 00000 n \n".format(it) } +
                "trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n").toByteArray(),
        )
        out.write(pdf.toByteArray())
    }

    @ForType(PdfDocument::class)
    interface PdfDocumentReflector {
        @Direct fun finishPage(page: PdfDocument.Page)
    }

    companion object {
        @JvmStatic
        @Implementation
        fun nativeStartPage(document: Long, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): Long =
            // A native canvas id registered by the canvas shadow, which the page's canvas releases when finished.
            ReflectionHelpers.getField(Canvas(), "mNativeCanvasWrapper")
    }
}
